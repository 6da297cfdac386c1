package host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's gallery and crop tool, hosts these machines lack. As the media store it
 * answers a query for a picked image with the image's file path (the DATA column); as the crop
 * tool it reads the image at the asked uri and writes it scaled to outputX x outputY into the
 * asked output file uri. The camera needs no stand-in: a test writes the photo to the uri the app
 * hands it, as a camera would. Media reads an image uri as the phone's media store does, in place of
 * Robolectric's blank stand-in bitmap (use it with @Config(shadows = Gallery.Media.class)).
 */
public class Gallery extends ContentProvider {
    private static final List<String> images = new ArrayList<>();

    /** Puts the gallery in place as the media store, with no images. */
    public static void install() {
        images.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** Adds an image file to the gallery and gives the uri a pick would return. */
    public static Uri add(File image) {
        images.add(image.getAbsolutePath());
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size() - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This stub ignores the projection, selection and sort order and always gives only the
        // DATA column, unlike the media store, which honours the projection.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        int id = (int) ContentUris.parseId(uri);
        if (id >= 0 && id < images.size()) {
            cursor.addRow(new Object[]{images.get(id)});
        }
        return cursor;
    }

    /** Does what the crop tool does with the app's request, and gives its result intent. */
    public static Intent crop(Context context, Intent request) throws IOException {
        Bitmap source;
        try (InputStream in = context.getContentResolver().openInputStream(request.getData())) {
            source = BitmapFactory.decodeStream(in);
        }
        Bitmap cropped = Bitmap.createScaledBitmap(source, request.getIntExtra("outputX", source.getWidth()),
                request.getIntExtra("outputY", source.getHeight()), true);
        Uri output = request.getParcelableExtra("output");
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return new Intent().setData(output);
    }

    @Implements(MediaStore.Images.Media.class)
    public static class Media {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
