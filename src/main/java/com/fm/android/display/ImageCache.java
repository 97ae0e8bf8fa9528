package com.fm.android.display;

public class ImageCache {

}
