package com.elnevex.snap.draw;

// SKELETON: to be replaced
public class EditMode {
    public int lastEditMode = DrawView.MODE_HAND;
    public void clear() {}
}
