/*
 * Static helpers: encode a Bitmap as Base64 JPEG text, collect the texts of EditText fields, and
 * read an id from either Program or MockProgram.
 */
package ru.sollenix.gymapplib.utils;

import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.programcatalog.MockProgram;

public class CommonUtils {
    /**
     * Returns null for a null image; otherwise JPEG at quality 100, Base64 with DEFAULT flags,
     * which wrap the output with line breaks.
     */
    public static String encodeTobase64(Bitmap image) {
        if (image == null) {
            return null;
        } else {
            Bitmap immagex = image;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            immagex.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            return Base64.encodeToString(b, Base64.DEFAULT);
        }
    }

    /**
     * Output order matches the input list; an empty list gives an empty list.
     */
    public static List<String> editTextListToStringList(ArrayList<EditText> editTexts ){
        List<String> stringList = new ArrayList<>();
        for(EditText editText : editTexts){
            stringList.add(editText.getText().toString());
        }
        return stringList;
    }

    /**
     * Returns -1 for null or any type other than the two checked, because instanceof is false for
     * null and the default stays in place.
     */
    public static final long getProgId(Object program) {
        long result = -1L;
        if (program instanceof Program) {
            result =  ((Program) program).getId();
        }
        if (program instanceof MockProgram) {
            result =  ((MockProgram) program).getId();
        }
        return result;
    }

}
