package com.elnevex.snap.dir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevex.snap.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder chooser. Starts at the "StartPath" extra (external storage when that folder does not
 * exist), lists the sub-folders ("..", when there is a parent, goes up) and returns the current
 * folder as "Folder" on OK. Started with a "FileName" extra (for saving) it shows that name in an
 * editable field and returns it as "FileName" too. Cancel and Back return RESULT_CANCELED.
 */
public class DirectoryChooser extends Activity {

    /** Intent extras */
    public static final String START_PATH = "StartPath", FILE_NAME = "FileName", FOLDER = "Folder";

    private static final String PARENT_DIR = "..";

    private File mCurrentDir;
    private TextView mTvCurrentPath;
    private EditText mEtFileName;
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_chooser);

        mTvCurrentPath = (TextView) findViewById(R.id.dirCurrentPath);
        mEtFileName = (EditText) findViewById(R.id.dirFileName);
        ListView lvDirs = (ListView) findViewById(R.id.dirList);

        // Only the save flow passes a file name; the folder settings hide the field.
        String fileName = getIntent().getStringExtra(FILE_NAME);
        if (fileName != null) {
            mEtFileName.setText(fileName);
        } else {
            mEtFileName = null;
            findViewById(R.id.dirFileNameLayout).setVisibility(View.GONE);
        }

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvDirs.setAdapter(mAdapter);
        lvDirs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = mAdapter.getItem(position);
                if (PARENT_DIR.equals(name))
                    showDir(mCurrentDir.getParentFile());
                else
                    showDir(new File(mCurrentDir, name));
            }
        });

        findViewById(R.id.dirOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultData = new Intent();
                resultData.putExtra(FOLDER, mCurrentDir.getAbsolutePath());
                if (mEtFileName != null)
                    resultData.putExtra(FILE_NAME, mEtFileName.getText().toString());
                setResult(RESULT_OK, resultData);
                finish();
            }
        });

        findViewById(R.id.dirCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        String startPath = getIntent().getStringExtra(START_PATH);
        File startDir = startPath != null ? new File(startPath) : null;
        if (startDir == null || !startDir.isDirectory())
            startDir = Environment.getExternalStorageDirectory();
        showDir(startDir);
    }

    /**
     * Makes dir the current folder and lists its visible sub-folders by name.
     */
    private void showDir(File dir) {
        mCurrentDir = dir;
        mTvCurrentPath.setText(dir.getAbsolutePath());

        List<String> names = new ArrayList<String>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden())
                    names.add(file.getName());
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        if (dir.getParentFile() != null)
            names.add(0, PARENT_DIR);

        mAdapter.clear();
        mAdapter.addAll(names);
    }
}
