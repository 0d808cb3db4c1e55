/*
 * Tests DirectoryChooser in Robolectric by building a temporary folder tree, starting the activity
 * with a start path and an optional file name, clicking list rows by their label and reading the
 * result that the OK button sets. The first test goes into a subfolder, back out and in again,
 * types a name and expects the subfolder's absolute path and that name back. The second test
 * starts at a folder that does not exist and passes no file name. It expects the external storage
 * folder back and no FileName extra.
 */
package com.elnevex.snap.dir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elnevex.snap.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Clicks each adapter row whose item equals name, passing the row index as both position and
     * id. The view argument is null because no row view is needed. If no row matches, nothing is
     * clicked, and the count assertions that follow catch the failure.
     */
    private void click(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (name.equals(list.getAdapter().getItem(i)))
                list.performItemClick(null, i, i);
    }

    @Test
    public void walksIntoAndOutOfFoldersAndReturnsFolderAndFileName() throws Exception {
        File start = tmp.newFolder("start");
        File sub = new File(start, "sub");
        sub.mkdir();
        new File(start, "file.png").createNewFile();

        // The start path ends in a slash, but the folder is later compared with getAbsolutePath,
        // which has no trailing slash.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectoryChooser.class)
                .putExtra("StartPath", start.getPath() + "/")
                .putExtra("FileName", "elnevex_snap_1");
        DirectoryChooser activity = Robolectric.buildActivity(DirectoryChooser.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.dirList);
        assertEquals(2, list.getAdapter().getCount()); // ".." and "sub", not the file

        // Sub is empty, so one row should remain after entering it: the ".." row, which the next
        // click uses to go back to start.
        click(list, "sub");
        assertEquals(1, list.getAdapter().getCount());
        click(list, "..");
        // The final folder comes from following ".." and then "sub" again, not from the start
        // path, so this checks that navigating back up keeps the path right.
        click(list, "sub");
        ((EditText) activity.findViewById(R.id.dirFileName)).setText("picture");
        activity.findViewById(R.id.dirOk).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(sub.getAbsolutePath(), result.getStringExtra("Folder"));
        assertEquals("picture", result.getStringExtra("FileName"));
    }

    @Test
    public void withoutFileNameAMissingStartFallsBackToExternalStorageAndNoNameIsReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectoryChooser.class)
                .putExtra("StartPath", "/no/such/folder");
        DirectoryChooser activity = Robolectric.buildActivity(DirectoryChooser.class, intent).setup().get();
        activity.findViewById(R.id.dirOk).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(android.os.Environment.getExternalStorageDirectory().getAbsolutePath(),
                result.getStringExtra("Folder"));
        assertFalse(result.hasExtra("FileName"));
    }
}
