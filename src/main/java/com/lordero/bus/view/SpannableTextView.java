/*
 * Shows text behind a fixed inline icon and folds it when it would run past 15 lines.
 * setTextString measures the plain text with a StaticLayout and either sets it whole or hands off
 * to setCutOutContent, which shows a shortened version followed by a clickable show-more tag. That
 * tag's click calls setAllContent, whose collapse tag calls setCutOutContent again. The two
 * methods therefore toggle each other, using the same content and cut index captured in their
 * click spans.
 */
package com.lordero.bus.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.lordero.bus.activity.R;
import com.lordero.bus.utils.ResourceImageParser;

public class SpannableTextView extends AppCompatTextView {

	/**
	 * The line limit for the folded view; both constructors set it to 15.
	 */
	private final int maxLine;
	
	public SpannableTextView(Context context) {
		super(context);
		maxLine = 15;
	}

	public SpannableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxLine = 15;
	}
	
	private StaticLayout getCountLine(String content) {
		// Measures against the screen width minus twice the item_10 dimension rather than the
		// view's own width, so the result does not depend on the view having been laid out.
		return buildStaticLayout(this, content,
				this.getResources().getDisplayMetrics().widthPixels - this.getResources().getDimensionPixelSize(R.dimen.item_10) * 2);
	}
	
	public void setTextString(final CharSequence sequence) {
		// Null is passed straight to setText without measuring.
		if (sequence == null) {
			super.setText(sequence);
			return;
		}
		final String content = sequence.toString();
		StaticLayout layout = getCountLine(content);
		int linesCount = layout.getLineCount();
		if (maxLine < linesCount) {
			final int lastCharIndex = layout.getLineStart(maxLine) - 1;
			setCutOutContent(content, lastCharIndex);
		} else {
			StringBuilder builder = new StringBuilder();
			// The icon's resource id is written as the img src, and ResourceImageParser is the
			// ImageGetter that Html.fromHtml calls for it.
			builder.append("<img src='").append(R.mipmap.icon_zan2).append("'/>&nbsp;&nbsp;");
			CharSequence source = Html.fromHtml(builder.append(content).toString(), new ResourceImageParser(), null);
			super.setText(source);
		}
	}
	
	/**
	 * 进行截取内容
	 * @param content 待编辑内容
	 * @param lastCharIndex 最后一个字符下标
	 */
	private void setCutOutContent(final String content, final int lastCharIndex) {
		CharSequence source;
		StringBuilder builder = new StringBuilder();
		// A further maxLine characters are dropped to leave room for the ellipsis and the tag:
		// with lastCharIndex 299 the kept text is content[0, 284).
		String innerString = content.substring(0, lastCharIndex - maxLine);
		// If a " ·" separator occurs, the text is cut back to just before its last occurrence, so
		// the fold lands on a separator.
		int endIndex = innerString.lastIndexOf(" ·");
		builder.append("<img src='").append(R.mipmap.icon_zan2).append("'/>&nbsp;&nbsp;")
				.append(endIndex < 0 ? innerString : innerString.substring(0, endIndex)).append("...&nbsp;");
		source = Html.fromHtml(builder.toString(), new ResourceImageParser(), null);
		super.setText(source);
		String tag = "《显示更多》";
		SpannableString toggleSpan = new SpannableString(tag);
		toggleSpan.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				setAllContent(content, lastCharIndex);
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
				ds.setAntiAlias(true);
				ds.setUnderlineText(false);
			}
		}, 0, toggleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// append runs after setText, so the tag follows the shortened text; the span covers the
		// whole tag.
		super.append(toggleSpan);
	}
	
	/**
	 * 进行显示全部内容
	 * @param content 待编辑内容
	 * @param charIndex 最后一个字符下标
	 */
	private void setAllContent(final String content, final int charIndex) {
		CharSequence source;
		StringBuilder str = new StringBuilder();
		// The full content is shown with two spaces before the collapse tag.
		str.append("<img src='").append(R.mipmap.icon_zan2).append("'/>&nbsp;&nbsp;").append(content).append("&nbsp;&nbsp;");
		source = Html.fromHtml(str.toString(), new ResourceImageParser(), null);
		super.setText(source);
		source = Html.fromHtml(str.toString(), new ResourceImageParser(), null);
		super.setText(source);
		String tag = "《收起》";
		SpannableString toggleSpan = new SpannableString(tag);
		toggleSpan.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Reuses the original cut index, so collapsing restores the same shortened text.
				setCutOutContent(content, charIndex);
			}
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE);
				ds.setAntiAlias(true);
				ds.setUnderlineText(false);
			}
		}, 0, toggleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		super.append(toggleSpan);
	}
	
	private StaticLayout buildStaticLayout(TextView textView, String text, int maxWidth) {
		TextPaint paint = textView.getPaint();
		// Uses a line spacing multiplier of 1.0, no extra spacing and includePad false, so lines
		// are counted at the paint's plain metrics.
		return new StaticLayout(text, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
	}
}
