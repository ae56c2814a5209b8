/*
 * Stand-in for the Album 1.x picker API (com.yanzhenjie:album 1.x, whose API the served Album no longer has).
 * Only the members the app calls: picking one picture and taking one go through Android's own intents,
 * gallery is a small confirm screen, and parseResult gives the chosen pictures as file paths.
 * All three run in AlbumActivity, which the manifest registers.
 */
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public final class Album {

    static final String KEY_MODE = "album.mode";
    static final String KEY_TITLE = "album.title";
    static final String KEY_PATHS = "album.paths";
    static final String KEY_POSITION = "album.position";
    static final String KEY_CHECK = "album.check";

    static final int MODE_RADIO = 1;
    static final int MODE_CAMERA = 2;
    static final int MODE_GALLERY = 3;

    private Album() {
    }

    /** Picks one picture. */
    public static Radio albumRadio(Activity activity) {
        return new Radio(activity);
    }

    /** Takes one picture with the camera. */
    public static Camera camera(Activity activity) {
        return new Camera(activity);
    }

    /** Shows pictures for the user to confirm. */
    public static Gallery gallery(Activity activity) {
        return new Gallery(activity);
    }

    /** The file paths an Album screen answered. */
    public static ArrayList<String> parseResult(Intent data) {
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(KEY_PATHS);
        return paths == null ? new ArrayList<String>() : paths;
    }

    private static Intent intent(Activity activity, int mode) {
        return new Intent(activity, AlbumActivity.class).putExtra(KEY_MODE, mode);
    }

    public static final class Radio {
        private final Activity activity;
        private final Intent intent;

        Radio(Activity activity) {
            this.activity = activity;
            this.intent = intent(activity, MODE_RADIO);
        }

        public Radio title(String title) {
            intent.putExtra(KEY_TITLE, title);
            return this;
        }

        /** The system picker lays out its own grid, so the count is not used. */
        public Radio columnCount(int count) {
            return this;
        }

        /** The system picker is used; the camera is reached through {@link Album#camera}. */
        public Radio camera(boolean camera) {
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static final class Camera {
        private final Activity activity;

        Camera(Activity activity) {
            this.activity = activity;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(intent(activity, MODE_CAMERA), requestCode);
        }
    }

    public static final class Gallery {
        private final Activity activity;
        private final Intent intent;

        Gallery(Activity activity) {
            this.activity = activity;
            this.intent = intent(activity, MODE_GALLERY);
        }

        public Gallery checkedList(ArrayList<String> paths) {
            intent.putStringArrayListExtra(KEY_PATHS, paths);
            return this;
        }

        public Gallery currentPosition(int position) {
            intent.putExtra(KEY_POSITION, position);
            return this;
        }

        /** With the check function each picture can be unchecked before confirming. */
        public Gallery checkFunction(boolean check) {
            intent.putExtra(KEY_CHECK, check);
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
