package com.fm.android.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.fm.service.MemberInfo;

/**
 * The one in-memory cache of the running app: the signed-in member's profile and id, image bytes
 * (inherited) and decoded bitmaps, all keyed by URL.
 */
public class ImageCache extends ImageBytesCache {
	private static ImageCache instance;

	private final LruCache<String, Bitmap> bitmaps;
	private MemberInfo memberInfo;
	private int memberId = -1;

	private ImageCache() {
		super(2 * 1024 * 1024);
		bitmaps = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public MemberInfo getMemberInfo() {
		return memberInfo;
	}

	/**
	 * Also takes the member's id, unless memberInfo is null.
	 */
	public void setMemberInfo(MemberInfo memberInfo) {
		this.memberInfo = memberInfo;
		if (memberInfo != null && memberInfo.getId() != null) {
			memberId = memberInfo.getId();
		}
	}

	/**
	 * -1 while no member is signed in.
	 */
	public int getMemberId() {
		return memberId;
	}

	public void setMemberId(int memberId) {
		this.memberId = memberId;
	}

	public Bitmap getBitmap(String url) {
		return bitmaps.get(url);
	}

	public void putBitmap(String url, Bitmap bitmap) {
		bitmaps.put(url, bitmap);
	}

	/**
	 * Drops the cached images, so they are fetched and decoded again.
	 */
	public void refresh() {
		bytes.evictAll();
		bitmaps.evictAll();
	}
}
