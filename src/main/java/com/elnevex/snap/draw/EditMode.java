package com.elnevex.snap.draw;

/** Remembers the edit mode set last and clears the drawings of the DrawView.
 */
public class EditMode {

    public int lastEditMode = DrawView.MODE_HAND;

    private DrawView mDrawView;

    EditMode(DrawView drawView) {
        mDrawView = drawView;
    }

    /** Removes every drawing: the picture comes back as it was loaded. */
    public void clear() {
        mDrawView.clearDrawings();
    }
}
