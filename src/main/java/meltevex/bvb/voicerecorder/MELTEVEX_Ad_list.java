/*
 * Lists recorded audio files in a RecyclerView and drives one shared MediaPlayer to preview them.
 * Each row shows a file name and three buttons. Play/stop toggles playback through playmusic and
 * stopmusic, trim passes the row's position and file to the OnMyItem callback, and more opens a
 * popup with delete, share, rename and ringtone actions. The static curplay and mediaPlayer are
 * shared by every adapter instance, and the row showing the stop icon is whichever position
 * curplay holds when rows are rebound. Each change to curplay or allfiles is followed by
 * notifyDataSetChanged, so visible rows redraw their icons and names.
 */
package meltevex.bvb.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.labo.kaji.relativepopupwindow.RelativePopupWindow;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MELTEVEX_Ad_list extends RecyclerView.Adapter<MELTEVEX_Ad_list.Holder> {
    Context cn;
    ArrayList<File> allfiles = new ArrayList<>();
    /**
     * Removed from the name placed in the rename box; String.replace removes every occurrence, not
     * only a trailing one, so "a.mp3.mp3" shows as "a".
     */
    private String ext= ".mp3";
    /**
     * Holds the popup opened most recently; every action listener in showmore dismisses it through
     * this field.
     */
    public static RelativePopupWindow mPopupWindow;
    /**
     * Shared by all adapter instances; stopmusic releases it but keeps the reference, and the next
     * playmusic replaces it with a new player.
     */
    private static MediaPlayer mediaPlayer;
    OnMyItem onMyItem;

    /**
     * Position of the file that has started playing, or -1 when none; it is set only once
     * preparation finishes, so a file still preparing is not marked.
     */
    public static int curplay=-1;
    /**
     * Screen size in pixels, refreshed on every bind and read by setWidth and setHeight for the
     * popup padding.
     */
    int width,height;
    public MELTEVEX_Ad_list(Context cn, ArrayList<File> allfiles, OnMyItem onMyItem) {
        this.cn = cn;
        this.allfiles = allfiles;
        this.onMyItem = onMyItem;
        new MELTEVEX_MyUtils(cn);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(cn).inflate(R.layout.meltevex_ad_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, final int position) {
        // Re-read on every bind so setWidth and setHeight, used later in showmore, see the current
        // screen size, for example after rotation.
        width=cn.getResources().getDisplayMetrics().widthPixels;
        height=cn.getResources().getDisplayMetrics().heightPixels;

        String name = allfiles.get(position).getName();
        holder.settitle.setText(name);
        // Sizes are in the same 1080 x 1920 design units used for the popup below.
        LinearLayout.LayoutParams paramsL = MELTEVEX_MyUtils.getParamsL(cn,1080, 130);
        holder.laymain.setLayoutParams(paramsL);
        LinearLayout.LayoutParams paramsLSquare = MELTEVEX_MyUtils.getParamsLSquare(cn,110);
        holder.btnplaystop.setLayoutParams(paramsLSquare);
        holder.iv_list_icon.setLayoutParams(paramsLSquare);
        holder.btntrim.setLayoutParams(paramsLSquare);
        holder.btnmore.setLayoutParams(paramsLSquare);

        // Rows are recycled, so every branch sets both the image and the size; otherwise a reused
        // row could keep the stop icon or its smaller 75-unit size.
        if(curplay==position){
            if (mediaPlayer.isPlaying()){
                holder.btnplaystop.setImageResource(R.drawable.ic_stop_click);
                holder.btnplaystop.setLayoutParams(MELTEVEX_MyUtils.getParamsLSquare(cn,75));
            }else{
                holder.btnplaystop.setLayoutParams(MELTEVEX_MyUtils.getParamsLSquare(cn,110));
                holder.btnplaystop.setImageResource(R.drawable.play_paushic_back_click);
            }
        }else{
            holder.btnplaystop.setLayoutParams(MELTEVEX_MyUtils.getParamsLSquare(cn,110));
            holder.btnplaystop.setImageResource(R.drawable.play_paushic_back_click);
        }

        holder.btnplaystop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the marked row stops it; stopmusic does not refresh the list, so the
                // notify call restores the play icon. Tapping any other row starts its file, and
                // playmusic stops the previous one first.
                if(curplay==position){
                    stopmusic();
                    notifyDataSetChanged();
                }else{
                    playmusic(allfiles.get(position),position);
                }
            }
        });
        holder.btnmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first means no row keeps a stop icon while the popup and any dialog it
                // opens are showing.
                stopmusic();
                notifyDataSetChanged();
                showmore(v,allfiles.get(position),position);
            }
        });
        holder.btntrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMyItem.OnMyClick(position,allfiles.get(position));
            }
        });
    }

    /**
     * Releases any current player, then prepares the file asynchronously. curplay and the row
     * icons change only when onPrepared runs, so the new row shows stop only after preparation
     * succeeds.
     */
    void playmusic(File file, int position) {
        stopmusic();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getAbsolutePath());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    // Setting curplay here, and not before prepareAsync, keeps a row from showing
                    // stop for a file that never starts.
                    curplay=position;
                    notifyDataSetChanged();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Clearing curplay at the end of the file makes the row show the play icon
                    // again on the rebind that follows.
                    curplay=-1;
                    notifyDataSetChanged();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AAA","Media Player Error");
        }
    }
    /**
     * Clears curplay before releasing the player. Release works in every state, so a player that
     * is still preparing or never loaded its file is ended too, and its resources are freed.
     */
    public static void stopmusic() {
        curplay=-1;
        if(mediaPlayer!=null)
            mediaPlayer.release();
    }

    /**
     * Receives a tap on the trim button with the row's position and file; the activity uses it to
     * open the editor.
     */
    public interface OnMyItem {
        void OnMyClick(int position, File f);
    }

    @Override
    public int getItemCount() {
        return allfiles.size();
    }

    /**
     * Finds each row's views once per inflated row, so rebinding only sets values and listeners.
     */
    public class Holder extends RecyclerView.ViewHolder {
        LinearLayout laymain;
        TextView settitle;
        ImageView btnplaystop, btnmore, btntrim,iv_list_icon;
        View divider_line;

        public Holder(@NonNull View itemView) {
            super(itemView);
            laymain = itemView.findViewById(R.id.laymain);
            settitle = itemView.findViewById(R.id.settitle);
            btnplaystop = itemView.findViewById(R.id.btnplaystop);
            btnmore = itemView.findViewById(R.id.btnmore);
            btntrim = itemView.findViewById(R.id.btntrim);
            iv_list_icon = itemView.findViewById(R.id.iv_list_icon);
            divider_line = itemView.findViewById(R.id.divider_line);

        }
    }

    /**
     * Acts only on YES; NO closes the dialog and changes nothing. allfiles is the same list the
     * activity passed in, so removing f by equality also removes it from the activity's list.
     */
    void deleteFile(final File f){
        new AlertDialog.Builder(cn)
                .setMessage("Are You Sure ?")
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MELTEVEX_MyUtils.deleteFile(f.getAbsolutePath());
                        allfiles.remove(f);
                        notifyDataSetChanged();
                    }
                })
                .show();
    }

    /**
     * Builds a new popup on every call and stores it in mPopupWindow. Each of the four actions
     * runs and then dismisses the popup.
     */
    void showmore(View v, File f, int pos){
        View dialogView = LayoutInflater.from(cn).inflate(R.layout.meltevex_ad_more, null);
        mPopupWindow = new RelativePopupWindow();
        mPopupWindow.setContentView(dialogView);
        // Popup size scales from the 1080 x 1920 design canvas. On a 720-pixel-wide screen the
        // width is 720*414/1080 = 276. On a 1920-pixel-high screen the height is 1920*425/1920 = 425.
        mPopupWindow.setWidth(cn.getResources().getDisplayMetrics().widthPixels*414/1080);
        mPopupWindow.setHeight(cn.getResources().getDisplayMetrics().heightPixels*425/1920);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        LinearLayout laymain = dialogView.findViewById(R.id.laymain);
        laymain.setLayoutParams(MELTEVEX_MyUtils.getParamsL(cn,414, 425));
        // Padding scales from the design canvas: on a 720 x 1280 screen setWidth(20) = 720*20/1080
        // = 13 and setHeight(30) = 1280*30/1920 = 20.
        laymain.setPadding(setWidth(20), setHeight(20),setWidth(30),setHeight(30));

        ImageView btndelete = dialogView.findViewById(R.id.btndelete);
        ImageView btnshare= dialogView.findViewById(R.id.btnshare);
        ImageView btnrename = dialogView.findViewById(R.id.btnrename);
        ImageView btnringtone = dialogView.findViewById(R.id.btnringtone);

        LinearLayout.LayoutParams paramsL = MELTEVEX_MyUtils.getParamsL(cn,295,50);
        btndelete.setLayoutParams(paramsL);
        btnrename.setLayoutParams(paramsL);
        btnringtone.setLayoutParams(paramsL);
        btnshare.setLayoutParams(paramsL);

        btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteFile only shows its confirm dialog, so the popup closes while that dialog
                // stays up and the delete happens later on YES.
                deleteFile(f);
                mPopupWindow.dismiss();
            }
        });
        btnshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MELTEVEX_MyUtils.shareMyMp3(cn,f);
                mPopupWindow.dismiss();
            }
        });

        btnrename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pos is passed so a successful rename replaces the entry at that same index.
                renameFile(f,pos);
                mPopupWindow.dismiss();
            }
        });
        btnringtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 111 is the request code that MELTEVEX_CreationList.onActivityResult checks
                // again. The cast below requires the adapter to be built with that activity as its
                // context.
                if (MELTEVEX_MyUtils.checkSystemWritePermission(cn,111)){
                    MELTEVEX_MyUtils.setRingtone(cn,f.getAbsolutePath());
                    MELTEVEX_MyUtils.Toast(cn,"Ringtone Set Successfully");
                    ((MELTEVEX_CreationList)cn).onBackPressed();
                }
                // The popup closes whether or not the permission check passed.
                mPopupWindow.dismiss();
            }
        });
        // vertical and horizontal position codes of RelativePopupWindow
        mPopupWindow.showOnAnchor(v, 3, 1);
     
    }

    /**
     * Opens a dialog prefilled with the name minus ext. Done builds the new name in the same
     * folder with the extension from getFileExtension, refuses a name already listed, and after a
     * successful renameTo replaces the entry at pos.
     */
    private void renameFile(final File f, final int pos) {
        final Dialog dialog = new Dialog(cn);
        // Window features must be requested before setContentView, so this order is required.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.meltevex_dialog_rename);
       
        LinearLayout laymain = dialog.findViewById(R.id.laymain);
        laymain.setLayoutParams(MELTEVEX_MyUtils.getParamsL(cn,717, 322));

        final EditText edtrename = dialog.findViewById(R.id.edtrename);
        edtrename.setText(f.getName().replace(ext,""));

        ImageView btndone = dialog.findViewById(R.id.btndone);
        ImageView btncancel = dialog.findViewById(R.id.btncancel);

        View divider_line = dialog.findViewById(R.id.divider_line);
        divider_line.setLayoutParams(MELTEVEX_MyUtils.getParamsL(cn,657, 4));

        LinearLayout.LayoutParams paramsL = MELTEVEX_MyUtils.getParamsL(cn,208, 90);
        btncancel.setLayoutParams(paramsL);
        btndone.setLayoutParams(paramsL);



        btndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newname = edtrename.getText().toString();
                // An empty name does nothing and leaves the dialog open.
                if (newname.length() > 0) {
                    File dir = f.getParentFile();
                    String fileExt = MELTEVEX_MyUtils.getFileExtension(f.getAbsolutePath());
                    File newsameFile = new File(dir, newname + "." + fileExt);
                    // File.equals compares paths, so only a file already in allfiles counts as a
                    // clash; the dialog stays open for another try.
                    if (allfiles.contains(newsameFile)) {
                        MELTEVEX_MyUtils.Toast(cn, "Same name file available");
                    } else {
                        if (f.renameTo(newsameFile)) {
                            MELTEVEX_MyUtils.Toast(cn, "Name Change Successfully");
                            allfiles.set(pos, newsameFile);
                            // When renameTo fails the dialog stays open and the list is left
                            // unchanged.
                            dialog.dismiss();
                            notifyDataSetChanged();
                        } else {
                            MELTEVEX_MyUtils.Toast(cn, "Name Change Fail");
                        }
                    }
                }
            }
        });
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        // The cast requires cn to be an Activity.
        MELTEVEX_MyUtils.showKeyboard((Activity) cn);
    }

    /**
     * Scales a 1080-wide design value by the width cached in onBindViewHolder: on a 1440-pixel
     * screen, 30 becomes 1440*30/1080 = 40. Before any bind, width is 0 and the result is 0.
     */
    public int setWidth(int value) {
        return ((width * value) / 1080);
    }

    public int setHeight(int value) {
        return ((height * value) / 1920);
    }
}
