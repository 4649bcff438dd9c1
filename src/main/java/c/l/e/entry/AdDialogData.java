package c.l.e.entry;

import java.util.List;

/**
 * Dialog data passed in by the JS openAdDialog call: the type (1-10, which picks the title image),
 * the buttons and several pieces of HTML text.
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

    /**
     * Stored as given; nothing here checks the 1-10 range.
     */
    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    /**
     * Returns the stored list itself. No list is created here, so it stays null until one is set.
     */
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
     * One button: its display text and the parameter passed back to the page when it is clicked.
     */
    public static class PBtnsInfoBean {
        /**
         * The class is static nested, so buttons can be created without an enclosing AdDialogData.
         */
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
