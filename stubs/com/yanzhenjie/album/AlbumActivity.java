/*
 * Stand-in for the Album 1.x screens (see Album): the picker and the camera through Android's own intents,
 * whose answers are written to files in the app's cache, and the gallery as a small confirm screen.
 */
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AlbumActivity extends Activity {

    private ArrayList<String> paths;
    private int position;
    private CheckBox check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String title = in.getStringExtra(Album.KEY_TITLE);
        if (title != null) setTitle(title);
        int mode = in.getIntExtra(Album.KEY_MODE, Album.MODE_RADIO);
        if (mode == Album.MODE_GALLERY) {
            showGallery(in);
        } else if (savedInstanceState == null) {
            Intent pick = mode == Album.MODE_CAMERA ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pick, mode);
            } catch (android.content.ActivityNotFoundException e) {
                finish();
            }
        }
    }

    /** The picture at the current position, a box to keep it checked and a button to confirm. */
    private void showGallery(Intent in) {
        paths = Album.parseResult(in);
        position = Math.max(0, Math.min(in.getIntExtra(Album.KEY_POSITION, 0), paths.size() - 1));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        if (!paths.isEmpty()) image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        check = new CheckBox(this);
        check.setText("选择");
        check.setChecked(true);
        check.setVisibility(in.getBooleanExtra(Album.KEY_CHECK, false) ? View.VISIBLE : View.GONE);
        root.addView(check);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!check.isChecked()) paths.remove(position);
                // as Album's gallery does, the checked list comes back even when none is left checked
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(Album.KEY_PATHS, paths));
                finish();
            }
        });
        root.addView(done);
        setContentView(root);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> out = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            try {
                File file = new File(getCacheDir(), "album_" + System.currentTimeMillis() + ".jpg");
                if (data.getData() != null) {
                    try (InputStream is = getContentResolver().openInputStream(data.getData());
                         OutputStream os = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = is.read(buf)) > 0; ) os.write(buf, 0, n);
                    }
                    out.add(file.getAbsolutePath());
                } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    try (OutputStream os = new FileOutputStream(file)) {
                        ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 95, os);
                    }
                    out.add(file.getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        answer(out);
    }

    private void answer(ArrayList<String> out) {
        if (out.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(Album.KEY_PATHS, out));
        }
        finish();
    }
}
