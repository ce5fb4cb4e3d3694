/*
 * Feeds an expandable list of coupons grouped by category key and lets the user tick at most one
 * coupon per category. Groups follow the key list copied at construction, and each group's
 * children are looked up by that key in the map passed to onRefresh. Ticking a child edits the
 * selection map in place, and getSelectCoupons hands out that same map, so it reflects every click
 * so far. Until onRefresh is called the coupon map is empty and no groups are shown.
 */
package com.lordero.bus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.CouponInfo;
import com.lordero.bus.utils.Tools;
import com.lordero.bus.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CouponGroupAdapter extends BaseExpandableListAdapter {

    /**
     * Category key to the single coupon chosen in that category; the click handler refuses a
     * second coupon in the same key rather than replacing the first.
     */
    private final HashMap<String, CouponInfo> selectCoupons;
    private HashMap<String, List<CouponInfo>> couponMaps;
    /**
     * Fixed group order: entry i is group i, and its string is both the group label and the key
     * into couponMaps and selectCoupons.
     */
    private final List<String> keyLists;

    public CouponGroupAdapter(List<String> keyLists, HashMap<String, CouponInfo> selectCoupons) {
        if (selectCoupons == null) {
            this.selectCoupons = new HashMap<>();
        } else {
            // Copying keeps later ticks from writing into the caller's map, and a null map starts
            // with nothing selected.
            this.selectCoupons = new HashMap<>(selectCoupons);
        }
        this.keyLists = new ArrayList<>(keyLists);
        this.couponMaps = new HashMap<>();
    }

    public void onRefresh(HashMap<String, List<CouponInfo>> couponMaps) {
        // The given map is kept by reference and read again on every bind.
        this.couponMaps = couponMaps;
        super.notifyDataSetChanged();
    }

    /**
     * 获取使用的优惠券
     */
    public HashMap<String, CouponInfo> getSelectCoupons() {
        return this.selectCoupons;
    }

    @Override
    public int getGroupCount() {
        // The group count comes from the map's size while group lookups index keyLists, so both
        // are expected to hold the same keys.
        return couponMaps.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<CouponInfo> lists = this.couponMaps.get(keyLists.get(groupPosition));
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return keyLists.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<CouponInfo> lists = this.couponMaps.get(keyLists.get(groupPosition));
        return lists == null ? null : lists.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            // Only a new row slot is inflated; its views are cached in a holder stored as the tag,
            // which recycled views return.
            convertView = LayoutInflater.from(BusApp.mContext).inflate(
                    R.layout.coupon_group_name_txt, parent, false);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        String key = keyLists.get(groupPosition);
        groupViewHolder.nameTv.setText(key);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.coupon_group_item,
                    parent, false);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        final String key = keyLists.get(groupPosition);
        final CouponInfo couponInfo = this.couponMaps.get(key).get(childPosition);
        // Turns the end date from the yyyy-MM-dd form into the yyyy年MM月dd日 form before 前有效 is
        // appended.
        String date = Tools.getDateStr("yyyy年MM月dd日",
                Tools.getDate(couponInfo.getScsendperiod(), "yyyy-MM-dd"));
        holder.scsendperiodTv.setText(date + "前有效");
        holder.cremarksTv.setText(couponInfo.getCremarks());

        holder.cnameTv.setText(couponInfo.getCname());
        // The coupon type string picks which value layout shows; amounts are cast to int, so 9.9
        // displays as 9, and a cmaxmoney of 50.0 reads 满50可用, while the discount type shows
        // cdiscount through String.valueOf.
        if ("满减券".equals(couponInfo.getCsettype())) {
            holder.discountView.setVisibility(View.GONE);
            holder.moneyView.setVisibility(View.VISIBLE);
            holder.cmoneyTv.setText(String.valueOf((int) couponInfo.getCmoney()));
            holder.cmaxmoneyTv.setText("满" + ((int) couponInfo.getCmaxmoney()) + "可用");
        } else if ("现金券".equals(couponInfo.getCsettype())) {
            holder.cmaxmoneyTv.setText("现金券");
            holder.discountView.setVisibility(View.GONE);
            holder.moneyView.setVisibility(View.VISIBLE);
            holder.cmoneyTv.setText(String.valueOf((int) couponInfo.getCmoney()));
        } else if ("折扣券".equals(couponInfo.getCsettype())) {
            holder.moneyView.setVisibility(View.GONE);
            holder.discountView.setVisibility(View.VISIBLE);
            holder.discountTv.setText(String.valueOf(couponInfo.getCdiscount()));
        } else if ("通用券".equals(couponInfo.getCsettype())) {
            holder.cmaxmoneyTv.setText("通用券");
            holder.discountView.setVisibility(View.GONE);
            holder.moneyView.setVisibility(View.VISIBLE);
            holder.cmoneyTv.setText(String.valueOf((int) couponInfo.getCmoney()));
        }
        // Only a group's last child shows the bottom view: with three children, position 2 gives 2
        // + 1 == 3 and is visible, and positions 0 and 1 are hidden.
        holder.bottomView.setVisibility(childPosition + 1 != getChildrenCount(groupPosition) ? View.GONE
                : View.VISIBLE);
        CouponInfo info = this.selectCoupons.get(key);
        // The tick compares ids with the coupon chosen for this row's category, and both branches
        // set the image because the view may come from another row.
        if (info != null && info.getId() == couponInfo.getId()) {
            holder.selectIb.setImageResource(R.mipmap.icon_checkbox_sel);
        } else {
            holder.selectIb.setImageResource(R.mipmap.icon_checkbox_bor);
        }
        // A new listener is set on every bind so it captures this row's key and coupon, not those
        // of the row the view last showed.
        holder.selectIb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CouponInfo info = CouponGroupAdapter.this.selectCoupons.get(key);
                if (info != null) {
                    // Tapping the coupon already chosen clears it; tapping another coupon in a
                    // category that already has a choice keeps the selection and shows a toast
                    // saying same-category coupons cannot be combined.
                    if (info.getId() == couponInfo.getId()) {
                        CouponGroupAdapter.this.selectCoupons.remove(key);
                        ((ImageButton) v).setImageResource(R.mipmap.icon_checkbox_bor);
                    } else {
                        UIHelper.showToast("同类别券不可叠加使用哦!");
                    }
                } else {
                    // With nothing chosen for the category, this coupon becomes the choice, and
                    // the tapped button's image is set directly without notifying the adapter.
                    CouponGroupAdapter.this.selectCoupons.put(key, couponInfo);
                    ((ImageButton) v).setImageResource(R.mipmap.icon_checkbox_sel);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ChildViewHolder {
        TextView scsendperiodTv;
        View discountView;
        TextView discountTv;
        TextView cmaxmoneyTv;
        TextView cremarksTv;
        View bottomView;
        View moneyView;
        ImageButton selectIb;
        TextView cmoneyTv;
        TextView cnameTv;

        public ChildViewHolder(View view) {
            this.scsendperiodTv = (TextView) view.findViewById(R.id.coupon_item_scsendperiod_tv);
            this.discountView = view.findViewById(R.id.coupon_item_discount_layout);
            this.discountTv = (TextView) view.findViewById(R.id.coupon_item_discount_tv);
            this.cmaxmoneyTv = (TextView) view.findViewById(R.id.coupon_item_cmaxmoney_tv);
            this.cremarksTv = (TextView) view.findViewById(R.id.coupon_item_cremarks_tv);
            this.bottomView = view.findViewById(R.id.coupon_item_bottom_view);
            this.moneyView = view.findViewById(R.id.coupon_item_money_layout);
            this.selectIb = (ImageButton) view.findViewById(R.id.coupon_item_select_ib);
            this.cmoneyTv = (TextView) view.findViewById(R.id.coupon_item_cmoney_tv);
            this.cnameTv = (TextView) view.findViewById(R.id.coupon_item_cname_tv);
        }
    }

    static class GroupViewHolder {

        TextView nameTv;

        public GroupViewHolder(View convertView) {
            // The group layout's root is itself the TextView, so the inflated view is cast rather
            // than searched.
            this.nameTv = (TextView) convertView;
        }

    }
}
