package com.elnevex.snap.dir;

import android.app.Activity;

// SKELETON: to be replaced
public class DirectoryChooser extends Activity {
}
