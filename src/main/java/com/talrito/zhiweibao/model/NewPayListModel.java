/*
 * One response carries the screen type, the plans in info, and open_user's buyer count with
 * avatars. Nothing here has a setter except InfoBean's select.
 */
package com.talrito.zhiweibao.model;

import java.util.List;

/**
 * The VIP plans. temp_type picks the VIP screen: "1" VipGetActivity2, "2" VipGetActivity3List,
 * "3" VipGetActivity4, "4" VipGetActivity.
 */
public class NewPayListModel {
    private String temp_type;
    private List<InfoBean> info;
    private OpenUserBean open_user;

    public String getTemp_type() {
        return temp_type;
    }

    public List<InfoBean> getInfo() {
        return info;
    }

    public OpenUserBean getOpen_user() {
        return open_user;
    }

    /**
     * A plan. select is the client's choice only.
     */
    public static class InfoBean {
        private String id;
        private String price;
        private String content;
        private String tip1;
        private String tip2;
        /**
         * Defaults to false for every parsed plan. Setting one plan does not clear the others, so
         * the caller keeps a single selection.
         */
        private boolean select;

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        public String getContent() {
            return content;
        }

        public String getTip1() {
            return tip1;
        }

        public String getTip2() {
            return tip2;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }

    /**
     * How many users have opened VIP, and some of their avatars.
     */
    public static class OpenUserBean {
        /**
         * Kept as a string even though it is a count, so it is shown without being parsed.
         */
        private String count;
        private List<AvatarsBean> avatars;

        public String getCount() {
            return count;
        }

        public List<AvatarsBean> getAvatars() {
            return avatars;
        }
    }

    /**
     * Wraps one avatar string, which matches a JSON object per avatar rather than a bare string.
     */
    public static class AvatarsBean {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
