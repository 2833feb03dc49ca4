package com.zenbevo.android.lib.photo;

public final class R {
	
	public static final class id {
		public static final int imageView=0x7f0900b1;
		public static final int progressBar=0x7f0900f7;
	}
	
	public static final class layout {
		public static final int item_photo_adapter=0x7f0c0057;
	}
	
	public static final class drawable {
		public static final int no_image=0x7f0800aa;
	}
}
