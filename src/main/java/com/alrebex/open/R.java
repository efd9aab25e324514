package com.alrebex.open;

public final class R {
	
    private R(){}

	public static final class xml{
		public static final int rsdk_network_security_config = 0x7f120000;

        private xml(){}
	}
	public static final class styleable {
        public static final int[] RSdkGifTextureView = {
                R.attr.gifSource,
                R.attr.isOpaque
        };
        public static final int RSdkGifTextureView_gifSource = 0;
        public static final int RSdkGifTextureView_isOpaque = 1;

        public static final int[] RSdkGifView = {
                R.attr.freezesAnimation,
                R.attr.loopCount
        };
        public static final int RSdkGifView_freezesAnimation = 0;
        public static final int RSdkGifView_loopCount = 1;

        private styleable(){}
    }
	
	public static final class layout {
        public static final int activity_layout_rbrowseract =  0x7f0b001c;

        private layout(){}
    }

    public static final class id {
        public static final int ic_rsdk_webview = 0x7f0900ad;
        public static final int ic_rsdk_webview_back=0x7f0900ae;
        public static final int ic_rsdk_webview_layout=0x7f0900af;
        public static final int ic_rsdk_webview_loading_gifview = 0x7f0900b0;

        public static final int ic_rsdk_webview_loading_layer = 0x7f0900b1;
        public static final int ic_rskd_webview_progress_bar_text_view=0x7f0900b2;

        private id(){}
    }
    
    public static final class drawable {
        public static final int ic_rsdk_back = 0x7f0700e5;
        public static final int ic_rskd_webview_progressbar_bg = 0x7f0700e6;
        public static final int rsdk_webview_loading = 0x7f07015d;

        private drawable(){}
    }

    public static final class attr {
        public static final int freezesAnimation = 0x7f03009c;
        public static final int gifSource = 0x7f03009e;
        public static final int isOpaque = 0x7f0300b0;
        public static final int loopCount = 0x7f0300fd;

        private attr(){}
    }



}
