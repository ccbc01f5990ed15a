/*
 * Feeds an Android list with one row per transaction of a month and turns the first row of each
 * day into a section header. updateAll stores the month's transactions, daily totals and header
 * formatter, then builds a SalesHistoryHeaderCollection whose day list gives the positions where a
 * section starts. getView reuses rows through a ViewHolder, fills in amount, time, description,
 * status icon and colours, then asks findHeader whether the position starts a section and lets
 * makeHeaderIfNeeded show the title and the day's totals. Until updateAll runs the list is empty,
 * so no row is drawn while the totals and formatter are still null.
 */
package de.raltenia.payment.ui.adapter.history;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import de.raltenia.payment.commons.locale.AmountFormatter;
import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.data.TransactionState;
import de.raltenia.payment.ui.history.list.MonthDailyTotals;
import de.raltenia.payment.ui.history.list.MonthSummary;
import de.raltenia.payment.ui.util.DateUtils;
import de.raltenia.payment.ui.util.RegisterUtils;
import de.talnetec.androidphone.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SalesHistoryAdapter extends BaseAdapter {

	/**
	 * Partly transparent ARGB colour used as the row background when a transaction has no amount
	 * or no currency.
	 */
	private static final int TRANSPARENT_BACKGROUND_COLOR = 0x55e7a628;

	/**
	 * These static formats are shared by every instance, and each constructor call replaces them
	 * with new ones for the default locale at that moment.
	 */
	public static DateFormat SALES_HISTORY_DATE_FORMAT;

	public static DateFormat SALES_HISTORY_DATE_FORMAT_DAY;

	public static DateFormat SALES_HISTORY_DATE_FORMAT_MONTH;

	public static DateFormat SALES_HISTORY_TIME_FORMAT_NOT_EN;

	/**
	 * Reused Calendar handed to DateUtils.getDayOfMonth for every day header instead of creating
	 * one per call.
	 */
	private Calendar mCalendarForOptimisation = Calendar.getInstance();

	private final Resources mResources;

	private final LayoutInflater mLayoutInflater;

	private List<TransactionData> mTransactions;

	/**
	 * Per-day amount and tip sums for the month, looked up by day of month; null until updateAll.
	 */
	private MonthDailyTotals mMonthDailyTotals;

	private AmountFormatter mAmountFormatter;

	private SalesHistoryHeaderCollection mHeaderLists;

	/**
	 * Header list read by findHeader and makeHeaderIfNeeded; both assignments in this class pick
	 * the day list.
	 */
	private SalesHistoryTypedHeaderList mCurrentHeaders;

	/**
	 * Tells makeHeaderIfNeeded whether the row being bound starts a section or is a plain entry.
	 */
	private enum SalesHistoryCellType {
		ENTRY,
		HEADER
	}

	public SalesHistoryAdapter(Context context) {
		mResources = context.getResources();
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Starts with no transactions and a header collection built from an empty list, so
		// getCount returns 0 and mCurrentHeaders is non-null before updateAll.
		mTransactions = ImmutableList.of();
		mHeaderLists = new SalesHistoryHeaderCollection(Collections.<TransactionData.TransactionBaseData> emptyList());
		mCurrentHeaders = mHeaderLists.getDayHeaderInfos();

		Locale locale = Locale.getDefault();
		SALES_HISTORY_DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy", locale);
		SALES_HISTORY_DATE_FORMAT_DAY = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		SALES_HISTORY_DATE_FORMAT_MONTH = new SimpleDateFormat("MMMM, yyyy", locale);
		SALES_HISTORY_TIME_FORMAT_NOT_EN = new SimpleDateFormat("HH:mm", locale);
	}

	/**
	 * Replaces the whole dataset. Headers are computed from the copied list in the same order, so
	 * each header position matches an index in mTransactions.
	 */
	public void updateAll(MonthSummary summary, AmountFormatter amountFormatter) {
		mTransactions = ImmutableList.copyOf(summary.transactions());
		mMonthDailyTotals = summary.monthDailyTotals();
		mAmountFormatter = amountFormatter;

		// Lists.transform gives a lazy view, but the collection's constructor walks it once, so
		// every header exists before notifyDataSetChanged.
		mHeaderLists = new SalesHistoryHeaderCollection(Lists.transform(mTransactions,
				new Function<TransactionData, TransactionData.TransactionBaseData>() {

					@Override
					public TransactionData.TransactionBaseData apply(TransactionData input) {
						return input != null ? input.baseData() : null;
					}

				}));

		mCurrentHeaders = mHeaderLists.getDayHeaderInfos();
		// Makes the list query getCount again and redraw the visible rows with the new data.
		notifyDataSetChanged();
	}

	private View createView(ViewHolder holder) {
		// Inflated without a parent; each row holds both the header section and the body, and
		// visibility decides which part shows.
		View view = mLayoutInflater.inflate(R.layout.sales_history_listitem, null);
		holder.status = (ImageView) view.findViewById(R.id.status_image);
		holder.time = (TextView) view.findViewById(R.id.sales_history_payment_time);
		holder.amount = (TextView) view.findViewById(R.id.sales_history_payment_amount);
		holder.description = (TextView) view.findViewById(R.id.sales_history_payment_description);
		holder.sectionHeader = view.findViewById(R.id.section_header);
		holder.separator = view.findViewById(R.id.separator);
		holder.headerTitle = (TextView) view.findViewById(R.id.sales_history_header_title);
		holder.headerTotal = (TextView) view.findViewById(R.id.sales_history_header_total);
		holder.headerTipTotal = (TextView) view.findViewById(R.id.sales_history_header_total_tip);
		holder.sectionBody = view.findViewById(R.id.section_body);
		holder.tip = (TextView) view.findViewById(R.id.sales_history_payment_tip);
		// Keeps the holder on the view so a recycled convertView gets its subviews back without
		// findViewById.
		view.setTag(holder);

		return view;
	}

	private void fillViewWithPurchaseData(ViewHolder holder, TransactionData transaction) {
		if (transaction != null) {
			// Rows are formatted for the transaction's own payment country, unlike the headers,
			// which use mAmountFormatter.
			AmountFormatter amountFormatter = AmountFormatter.newInstance(transaction.paymentCountry());

			long tipAmount = transaction.tipAmountInteger();
			long amount;
			// Done or refunded transactions show refundable plus surcharge, others the original
			// amount; the tip is added below. For example, refundable 1000, surcharge 50 and tip
			// 200 format as 1250.
			if (TransactionState.DONE == transaction.state() || TransactionState.REFUNDED == transaction.state()) {
				amount = transaction.refundableAmountInteger() + transaction.surchargeAmountInteger();
			} else {
				amount = transaction.amountInteger();
			}

			setDescription(holder.description, transaction);

			Date transactionCreationDate = transaction.createdDate();
			holder.time.setText(SALES_HISTORY_TIME_FORMAT_NOT_EN.format(transactionCreationDate));
			holder.amount.setText(amountFormatter.withCurrencySymbol(amount + tipAmount));
			// Both branches set a background, so a recycled row never keeps the previous row's
			// one.
			if (transaction.amountInteger() == 0 || transaction.currency() == null) {
				holder.sectionBody.setBackgroundColor(TRANSPARENT_BACKGROUND_COLOR);
			} else {
				holder.sectionBody.setBackgroundResource(R.drawable.sales_history_list_states);
			}

			// The tip line is shown or hidden on every bind, so a recycled row loses an earlier
			// tip when this one has none.
			if (tipAmount != 0) {
				holder.tip.setText(mResources.getString(R.string.include_gratuity) + " "
						+ amountFormatter.withCurrencySymbol(tipAmount));
				holder.tip.setVisibility(View.VISIBLE);
			} else {
				holder.tip.setVisibility(View.GONE);
			}

			setStatusImage(holder.status, transaction);
			markPaymentIfNeeded(holder, transaction);
		}
	}

	/**
	 * Scans all current headers for one starting at this position; only on a match is the holder
	 * marked HEADER, otherwise it returns null and cellType keeps the ENTRY set by getView.
	 */
	private SalesHistoryHeaderData findHeader(int position, ViewHolder holder) {
		SalesHistoryHeaderData header = null;
		List<SalesHistoryHeaderData> headers = mCurrentHeaders.getHeaders();
		for (SalesHistoryHeaderData headerInfo : headers) {
			if (headerInfo.getHeaderPosition() == position) {
				header = headerInfo;
				holder.cellType = SalesHistoryCellType.HEADER;
				break;
			}
		}
		return header;
	}

	@Override
	public int getCount() {
		// One row per transaction: a header sits inside the first row of its section rather than
		// adding a row, so positions need no offset.
		return mTransactions.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;

		if (v == null) {
			holder = new ViewHolder();
			v = createView(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Recycled views still carry the previous row's cellType; without this reset a former
		// header row would keep showing its header.
		holder.cellType = SalesHistoryCellType.ENTRY;

		TransactionData transaction = mTransactions.get(position);
		fillViewWithPurchaseData(holder, transaction);

		SalesHistoryHeaderData header = findHeader(position, holder);

		// Header parts are shown or hidden after the body is filled, based on the cellType
		// findHeader may have set.
		makeHeaderIfNeeded(holder, header, transaction.baseData());

		return v;
	}

	@Override
	public TransactionData getItem(int position) {
		return mTransactions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id refers to the same transaction only until the
		// next updateAll.
		return position;
	}

	private void makeHeaderIfNeeded(ViewHolder holder, SalesHistoryHeaderData header,
			TransactionData.TransactionBaseData transaction) {
		// An ENTRY hides the header and shows the separator, a HEADER does the opposite and fills
		// the title according to the type of mCurrentHeaders.
		if (holder.sectionHeader != null && holder.cellType != null) {
			switch (holder.cellType) {
			case ENTRY:
				holder.sectionHeader.setVisibility(View.GONE);
				holder.separator.setVisibility(View.VISIBLE);
				break;
			case HEADER:
				if (transaction != null) {
					holder.sectionHeader.setVisibility(View.VISIBLE);
					holder.separator.setVisibility(View.GONE);
					if (holder.headerTitle != null) {
						Date transactionCreationDate = transaction.createdDate();
						switch (mCurrentHeaders.getType()) {
						case DAY:
							holder.headerTitle.setText(SALES_HISTORY_DATE_FORMAT_DAY.format(transactionCreationDate));
							// The day header's totals come from mMonthDailyTotals for that day of
							// month, not from the sums kept in the header data.
							int dayOfMonth = DateUtils.getDayOfMonth(transactionCreationDate, mCalendarForOptimisation);
							String formattedTotal = mAmountFormatter.withCurrencySymbol(mMonthDailyTotals
									.getAmount(dayOfMonth));
							holder.headerTotal.setText(formattedTotal);
							long tip = mMonthDailyTotals.getTip(dayOfMonth);
							if (tip != 0) {
								String formattedTipTotal = mAmountFormatter.withCurrencySymbol(tip);
								holder.headerTipTotal.setText(mResources.getString(R.string.include_gratuity) + " "
										+ formattedTipTotal);
								holder.headerTipTotal.setVisibility(View.VISIBLE);
							} else {
								holder.headerTipTotal.setVisibility(View.GONE);
							}
							break;
						// Builds the title as prefix, first day, infix, last day, with both dates
						// in dd-MM-yyyy form.
						case WEEK:
							String weekText = mResources.getString(R.string.week_prefix) + " "
									+ getFirstDayOfWeek(transactionCreationDate) + " "
									+ mResources.getString(R.string.week_infix) + " "
									+ getLastDayOfWeek(transactionCreationDate);
							holder.headerTitle.setText(weekText);
							break;
						case MONTH:
							holder.headerTitle.setText(SALES_HISTORY_DATE_FORMAT_MONTH.format(transactionCreationDate));
							break;
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Caches a row's subviews and the cell type of its last bind; stored as the view's tag.
	 */
	private static class ViewHolder {
		public ImageView status;
		public TextView time;
		public TextView description;
		public SalesHistoryCellType cellType;
		public View separator;
		public View sectionHeader;
		public TextView amount;
		public TextView headerTitle;
		public TextView headerTotal;
		public TextView headerTipTotal;
		public View sectionBody;
		public TextView tip;
	}

	private void setStatusImage(ImageView statusImage, TransactionData transaction) {
		TransactionState transactionState = transaction.state();
		// A DONE transaction falls through to the success icon unless it is partially refunded;
		// states not listed also get the success icon.
		switch (transactionState) {
		case REFUNDED:
			statusImage.setImageResource(R.drawable.refunded_small);
			break;
		case CANCELLED:
			statusImage.setImageResource(R.drawable.cancelled_small);
			break;
		case FAILED:
		case EXPIRED:
			statusImage.setImageResource(R.drawable.failed_small);
			break;
		case DONE:
			if (transaction.isPartiallyRefunded()) {
				statusImage.setImageResource(R.drawable.partially_refunded_small);
				break;
			}
		default:
			statusImage.setImageResource(R.drawable.success_small);
			break;
		}
	}

	private void markPaymentIfNeeded(ViewHolder holder, TransactionData transaction) {
		int textColor;
		TransactionState transactionState = transaction.state();
		// Refunded, cancelled, failed and expired rows get grey text, all others dark blue, and
		// all four text views are recoloured on every bind.
		switch (transactionState) {
		case REFUNDED:
		case CANCELLED:
		case FAILED:
		case EXPIRED:
			textColor = R.color.talnetec_light_grey;
			break;
		default:
			textColor = R.color.talnetec_dark_blue;
		}
		setTextColorForItem(holder, textColor);
	}

	private void setTextColor(TextView textView, int textColor) {
		textView.setTextColor(mResources.getColor(textColor));
	}

	private void setTextColorForItem(ViewHolder holder, int textColor) {
		setTextColor(holder.description, textColor);
		setTextColor(holder.amount, textColor);
		setTextColor(holder.time, textColor);
		setTextColor(holder.tip, textColor);
	}

	private void setDescription(TextView descriptionView, TransactionData transaction) {
		// Transactions without order data use their free-text description, those with order data
		// describe the register order's items.
		if (!transaction.orderData().isPresent()) {
			setNonRegisterDescription(transaction.description(), descriptionView);
		} else {
			setRegisterDescription(transaction.orderData().get().purchaseOrderData(), descriptionView);
		}
	}

	private void setNonRegisterDescription(Optional<String> optionalDescription, TextView descriptionView) {
		String description = optionalDescription.orNull();
		if (Strings.isNullOrEmpty(description)) {
			setEmptyDescription(descriptionView);
		} else {
			descriptionView.setText(description);
		}
	}

	private void setRegisterDescription(TransactionPurchaseOrderData purchaseOrder, TextView descriptionView) {
		if (purchaseOrder != null) {
			setRegisterOrderDescription(purchaseOrder, descriptionView);
		} else {
			setEmptyDescription(descriptionView);
		}
	}

	private void setRegisterOrderDescription(TransactionPurchaseOrderData orderData, TextView descriptionView) {
		int totalItemCount = orderData.items().size();
		// Exactly one line item shows that item; any other count shows a count string, e.g. three
		// items give the multiple-item text formatted with 3.
		if (totalItemCount == 1) {
			setSingleItemDescription(orderData.items().get(0), descriptionView);
		} else {
			setQuantityDescription(totalItemCount, descriptionView);
		}
	}

	private void setSingleItemDescription(TransactionPurchaseOrderData.TransactionPurchaseOrderItemData itemData,
			TextView descriptionView) {
		// Net quantity after voids; the "Nx " prefix appears only above 1, e.g. 5 added and 2
		// voided give "3x " before the variant text.
		int quantity = itemData.addedQuantity() - itemData.voidedQuantity();
		String itemDescription = RegisterUtils.getVariantDescription(itemData.item());
		if (!Strings.isNullOrEmpty(itemDescription)) {
			String description = (quantity > 1 ? itemData.addedQuantity() - itemData.voidedQuantity() + "x " : "")
					+ itemDescription;
			descriptionView.setText(description);
		} else {
			// Without variant text the row falls back to the generic single-item string with a
			// count of 1.
			setQuantityDescription(1, descriptionView);
		}
	}

	private void setQuantityDescription(int quantity, TextView descriptionView) {
		int descriptionResId;
		if (quantity > 1) {
			descriptionResId = R.string.sales_history_multiple_item_description;
		} else {
			descriptionResId = R.string.sales_history_single_item_description;
		}
		// The quantity is the format argument of the chosen string resource.
		String description = mResources.getString(descriptionResId, quantity);
		descriptionView.setText(description);
	}

	private void setEmptyDescription(TextView descriptionView) {
		descriptionView.setText(mResources.getString(R.string.payment_default_description));
	}

	private String getFirstDayOfWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// Moves to the locale's first day of the same week; for a Thursday where weeks start on
		// Monday this gives that week's Monday.
		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		return SALES_HISTORY_DATE_FORMAT.format(calendar.getTime());
	}

	private String getLastDayOfWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		// The last day is six days after the first; add rolls over month and year ends, e.g. a
		// week starting on the 29th of a 31-day month ends on the 4th.
		calendar.add(Calendar.DAY_OF_YEAR, 6);
		return SALES_HISTORY_DATE_FORMAT.format(calendar.getTime());
	}

}
