/*
 * Holds page id constants and small settings types: setting groups with item lists, items with an
 * on/off state, and FieldState. FieldState packs a field's modify, open, function, role and order
 * codes into an eight-character string and reads them back.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;
import java.util.List;

public class SystemSetModel {
    /**
     * 页面 属性
     */
    public static final int PAGE_STOCK_MANAGE = 1;  //库存管理
    public static final int PAGE_STOCK_ADD = 2;  //出入库页面
    public static final int PAGE_ORDER = 3;  // 订单页面
    public static final int PAGE_SETTLEMENT = 4;  // 结账页面


    /**
     * SetModel and the other nested classes are inner, not static, so creating one needs an
     * enclosing SystemSetModel instance.
     */
    public class SetModel {
        private int id;
        private String name;
        private List<SetModelItem> items;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<SetModelItem> getItems() {
            return items;
        }

        public void setItems(List<SetModelItem> items) {
            // A null list is replaced by a new empty one, so getItems returns null only before
            // setItems is first called.
            if (items != null) {
                this.items = items;
            } else {
                this.items = new ArrayList<>();
            }
        }
    }

    public class SetModelItem {
        private int id;
        private String name;
        private int state; // 0关闭；1开启；

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }


    public SetModel getSetModel(int pageId) {
        List<SetModel> listSetModel = new ArrayList<>();
        SetModel model1 = new SetModel();
        model1.setId(1);
        model1.setName("供应商管理设置");
        List<SetModelItem> items1 = new ArrayList<>();
        SetModelItem item1_1 = new SetModelItem();
        item1_1.setId(items1.size() + 1);
        item1_1.setName("产品说明");
        item1_1.setState(0);
        items1.add(item1_1);
        model1.setItems(items1);
        listSetModel.add(model1);

        return null;
    }


    public class FieldState {
        public int isModify;  //  是否可修改；0不可修改；1可修改；
        public int isOpen;  //  是否开启；0关闭；1开启；
        public int funType;  //  功能类型：0不限制；1私有功能；2商业功能；
        public int roleType;  //  权限：1老板；2店主；3员工；4代理商；5经销商；6供应商；7顾客；8游客；
        public int order;  //  顺序

        /**
         * The string holds one digit each at positions 0 to 3 for isModify, isOpen, funType and
         * roleType, and at position 7 for order; positions 4 to 6 are skipped. A null or empty
         * string sets every field to -1.
         */
        public FieldState(String state) {
            if (state == null || state.isEmpty()) {
                this.isModify = -1;  //  是否可修改；0不可修改；1可修改；
                this.isOpen = -1;  //  是否开启；0关闭；1开启；
                this.funType = -1;  //  功能类型：0不限制；1私有功能；2商业功能；
                this.roleType = -1;  //  权限：1老板；2店主；3员工；4代理商；5经销商；6供应商；7顾客；8游客；
                this.order = -1;  //  顺序
            } else {
                // Non-empty input must be at least eight characters long, or chars[7] throws
                // ArrayIndexOutOfBoundsException. Each read position must hold a digit, or
                // Integer.parseInt throws.
                char[] chars = state.toCharArray();
                this.isModify = Integer.parseInt(chars[0] + "");
                this.isOpen = Integer.parseInt(chars[1] + "");
                this.funType = Integer.parseInt(chars[2] + "");
                this.roleType = Integer.parseInt(chars[3] + "");
                this.order = Integer.parseInt(chars[7] + "");
            }
        }

        @Override
        public String toString() {
            // Writes the same layout with 0, 0 and '#' at positions 4 to 6. Values 1, 1, 2, 1 and
            // order 3 give "112100#3", which the constructor parses back to the same values.
            // Values above 9 or -1 take more than one character and do not parse back.
            return String.format("%d%d%d%d%d%d%c%d", this.isModify, this.isOpen, this.funType, this.roleType, 0, 0, '#', this.order);
        }
    }

}
