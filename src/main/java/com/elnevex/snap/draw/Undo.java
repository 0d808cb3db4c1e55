package com.elnevex.snap.draw;

// SKELETON: to be replaced
public class Undo {
    public void deleteAllTemporaryPics() {}
}
