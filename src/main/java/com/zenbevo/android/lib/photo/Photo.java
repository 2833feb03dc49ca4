package com.zenbevo.android.lib.photo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 大きさの異なる複数の画像をまとめた写真 <br>
 * 
 */
public class Photo implements Serializable {
	/** 画像リスト */
	public final List<Image> images;
	/** 写真の識別子 */
	public final String key;
	/** ラベル */
	public String label;

	/**
	 * コンストラクタ。 <br>
	 */
	public Photo(String key) {
		this.key = key;
		this.images = new ArrayList<Image>();
	}

	/**
	 * 最初の画像を返す。
	 * @return 最初の画像、未登録の場合はnull
	 */
	public Image getFirstImage() {
		// Every access to images locks on the list itself.
		synchronized (this.images) {
			if (this.images.size() == 0) {
				return null;
			}
			return this.images.get(0);
		}
	}
	
	/**
	 * 最後の画像を返す。
	 * @return 最後の画像、未登録の場合はnull
	 */
	public Image getLastImage() {
		synchronized (this.images) {
			int lastIndex = this.images.size() - 1; 
			if (lastIndex < 0) {
				return null;
			}
			return this.images.get(lastIndex);
		}
	}

	/**
	 * この写真が保持している画像を返す。
	 * <p>
	 * ※解像度順（低い→高い順）
	 * 
	 * @return この写真が保持している画像
	 */
	public List<Image> getImages() {
		synchronized (this.images) {
			// A read-only view backed by images, not a copy: later addImage calls show through it.
			return Collections.unmodifiableList(this.images);
		}
	}

	/** IDで比較 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Photo)) {
			return false;
		}
		Photo another = (Photo) o;
		// Equality depends only on key.
		return key.equals(another.key);
	}

	/** Hashes key, as equals compares it. */
	@Override
	public int hashCode() {
		return key.hashCode();
	}

	/**
	 * 画像を追加する。
	 * @param image 画像
	 * @return 成功した場合はtrue
	 */
	public boolean addImage(Image image) {
		synchronized (this.images) {
			// Sorting after each add keeps the lowest resolution first and the highest last.
			// Mixing Size-based and width/height images makes the sort throw.
			boolean success = this.images.add(image);
			if (success) {
				// ソートする
				Collections.sort(this.images);
			}
			return success;
		}
	}
}
