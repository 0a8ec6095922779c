package biz.miretra.webtools;

public class WebConf {
	public static int CONNECT_TIME = WebUtils.CONNECT_TIME;
	public static String HEADER_ACCEPT_LOAD = "image/png,image/*;q=0.8,*/*;q=0.5";
}
