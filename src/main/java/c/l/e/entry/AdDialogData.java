package c.l.e.entry;

import java.util.List;

/**
 * JS openAdDialog 传来的弹窗数据：类型（1-10，决定标题图）、按钮和几段 HTML 文字。
 */
public class AdDialogData {
    private int dialogType;
    private List<PBtnsInfoBean> pBtnsInfo;
    private String strTitleInfo;
    private String strMessageInfo;
    private String strGameGetInfo;

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public List<PBtnsInfoBean> getPBtnsInfo() {
        return pBtnsInfo;
    }

    public void setPBtnsInfo(List<PBtnsInfoBean> pBtnsInfo) {
        this.pBtnsInfo = pBtnsInfo;
    }

    public String getStrTitleInfo() {
        return strTitleInfo;
    }

    public void setStrTitleInfo(String strTitleInfo) {
        this.strTitleInfo = strTitleInfo;
    }

    public String getStrMessageInfo() {
        return strMessageInfo;
    }

    public void setStrMessageInfo(String strMessageInfo) {
        this.strMessageInfo = strMessageInfo;
    }

    public String getStrGameGetInfo() {
        return strGameGetInfo;
    }

    public void setStrGameGetInfo(String strGameGetInfo) {
        this.strGameGetInfo = strGameGetInfo;
    }

    /**
     * 一个按钮：显示文字和点击后回传给页面的参数。
     */
    public static class PBtnsInfoBean {
        private String strBtnText;
        private String strBtnParams;

        public String getStrBtnText() {
            return strBtnText;
        }

        public void setStrBtnText(String strBtnText) {
            this.strBtnText = strBtnText;
        }

        public String getStrBtnParams() {
            return strBtnParams;
        }

        public void setStrBtnParams(String strBtnParams) {
            this.strBtnParams = strBtnParams;
        }
    }
}
