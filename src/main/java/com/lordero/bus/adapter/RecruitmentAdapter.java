/*
 * Binds job-posting records to list rows: title, pay, region, company and contact text, plus a
 * round contact picture loaded with Glide. Experience and education are optional, and their views
 * are hidden when the value is empty. Row views are reused through a ViewHolder stored as the
 * view's tag.
 */
package com.lordero.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.entity.RecruitmentInfo;
import com.lordero.bus.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class RecruitmentAdapter extends GeneralAdapter<RecruitmentInfo> {

    public RecruitmentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(BusApp.mContext).inflate(R.layout.recruitment_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        RecruitmentInfo recruitmentInfo = (RecruitmentInfo) getItem(position);
        holder.titleTv.setText(recruitmentInfo.getRtitle());
        holder.salaryTv.setText(recruitmentInfo.getRpay());
        holder.areaTv.setText(recruitmentInfo.getRregion());

        // Both branches set visibility and text, because a reused row may arrive hidden or holding
        // another posting's text; setting only one of them would leave a field missing or stale.
        if (StringUtils.isEmpty(recruitmentInfo.getRexper())) {//经验 未知，则不显示
            holder.sufferTv.setVisibility(View.GONE);
            holder.sufferTv.setText(null);
        } else {
            holder.sufferTv.setVisibility(View.VISIBLE);
            holder.sufferTv.setText(recruitmentInfo.getRexper());
        }

        if (StringUtils.isEmpty(recruitmentInfo.getReducation())) {//学历 未知，则不显示
            holder.educationTv.setVisibility(View.GONE);
            holder.educationTv.setText(null);
        } else {
            holder.educationTv.setVisibility(View.VISIBLE);
            holder.educationTv.setText(recruitmentInfo.getReducation());
        }

        // Company name and remarks share one view separated by two spaces; contact name and title
        // share another, joined by a middle dot.
        holder.companyInfoTv.setText(recruitmentInfo.getRcname() + "  " + recruitmentInfo.getRremarks());

        holder.contactInfoTv.setText(recruitmentInfo.getRcontacts() + "·" + recruitmentInfo.getRctitle());

        // The head placeholder shows while loading and circleCrop cuts the picture into a circle;
        // loading into the reused ImageView lets Glide replace the request from the row's previous
        // item.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.personal_head_ic).circleCrop();

        Glide.with(BusApp.mContext)
                .asBitmap()
                .load(recruitmentInfo.getRlxurl())
                .apply(options)
                .into(holder.picIv);

        return convertView;
    }

    static class ViewHolder {

        TextView companyInfoTv;
        TextView contactInfoTv;
        TextView educationTv;
        TextView salaryTv;
        TextView sufferTv;
        TextView titleTv;
        TextView areaTv;
        ImageView picIv;

        public ViewHolder(View convertView) {
            companyInfoTv = (TextView) convertView.findViewById(R.id.recruitment_item_company_info_tv);
            contactInfoTv = (TextView) convertView.findViewById(R.id.recruitment_item_contact_info_tv);
            educationTv = (TextView) convertView.findViewById(R.id.recruitment_item_education_tv);
            salaryTv = (TextView) convertView.findViewById(R.id.recruitment_item_salary_tv);
            sufferTv = (TextView) convertView.findViewById(R.id.recruitment_item_suffer_tv);
            titleTv = (TextView) convertView.findViewById(R.id.recruitment_item_title_tv);
            areaTv = (TextView) convertView.findViewById(R.id.recruitment_item_area_tv);
            picIv = (ImageView) convertView.findViewById(R.id.recruitment_item_pic_iv);
        }
    }
}
