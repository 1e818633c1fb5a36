package ad.config;

/**
 * 说明：页面交互事件的统计
 */
public interface PageEventConstants {

    /**
     * 页面init
     */
    final static String pageInit = "page_init";
    /**
     * 点击跳转双子好评页面
     */
    final static String interDualspace = "inter_dualspace";
    /**
     * 意见反馈页面点击提交
     */
    final static String feedbackClick = "feedback_click";
}
