/*
 * Splits a date-ordered transaction list into runs sharing a day, a week and a month, making for
 * each run a header with its starting list position, start time, transaction count and the sum of
 * refundable plus surcharge for done and refunded transactions. A single pass compares each
 * transaction's calendar fields with the previous one's, so a header starts only where neighbours
 * differ; unsorted input can give several headers for one day. Only the day list is exposed.
 */
package de.raltenia.payment.ui.adapter.history;

import de.raltenia.payment.logic.data.TransactionData;
import de.raltenia.payment.logic.data.TransactionState;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class SalesHistoryHeaderCollection {

	private SalesHistoryTypedHeaderList dayHeaderInfos;
	private SalesHistoryTypedHeaderList weekHeaderInfos;
	private SalesHistoryTypedHeaderList monthHeaderInfos;

	private SalesHistoryHeaderData currentDayHeader;
	private SalesHistoryHeaderData currentWeekHeader;
	private SalesHistoryHeaderData currentMonthHeader;

	public SalesHistoryHeaderCollection(List<TransactionData.TransactionBaseData> transactionData) {
		createHeaderInformation(transactionData);
	}

	/**
	 * Opens a new day run; later increments go to this header until the next one replaces
	 * currentDayHeader.
	 */
	private void addNewDayHeaderInfo(int position, Calendar calendar) {
		currentDayHeader = new SalesHistoryHeaderData();
		currentDayHeader.setHeaderPosition(position);
		currentDayHeader.setDate(calendar.getTimeInMillis());
		dayHeaderInfos.addHeader(currentDayHeader);
	}

	private void addNewMonthHeaderInfo(int position, Calendar calendar) {
		currentMonthHeader = new SalesHistoryHeaderData();
		currentMonthHeader.setHeaderPosition(position);
		currentMonthHeader.setDate(calendar.getTimeInMillis());
		monthHeaderInfos.addHeader(currentMonthHeader);
	}

	private void addNewWeekHeaderInfo(int position, Calendar calendar) {
		currentWeekHeader = new SalesHistoryHeaderData();
		currentWeekHeader.setHeaderPosition(position);
		currentWeekHeader.setDate(calendar.getTimeInMillis());
		weekHeaderInfos.addHeader(currentWeekHeader);
	}

	/**
	 * The year that the date's week belongs to (Calendar.getWeekYear needs API 24): week 1 in
	 * December belongs to the next year, week 52 or 53 in January to the previous one.
	 */
	private static int weekYear(Calendar calendar) {
		int year = calendar.get(Calendar.YEAR);
		int week = calendar.get(Calendar.WEEK_OF_YEAR);
		if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
			return year + 1;
		}
		if (week >= 52 && calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
			return year - 1;
		}
		return year;
	}

	private void createHeaderInformation(List<TransactionData.TransactionBaseData> transactionData) {
		dayHeaderInfos = new SalesHistoryTypedHeaderList();
		dayHeaderInfos.setType(SalesHistoryHeaderType.DAY);
		weekHeaderInfos = new SalesHistoryTypedHeaderList();
		weekHeaderInfos.setType(SalesHistoryHeaderType.WEEK);
		monthHeaderInfos = new SalesHistoryTypedHeaderList();
		monthHeaderInfos.setType(SalesHistoryHeaderType.MONTH);

		// Reused for every transaction, while lastCalendar holds the previous transaction's date.
		Calendar calendar = new GregorianCalendar();
		Calendar lastCalendar = new GregorianCalendar();
		int index = 0;
		for (TransactionData.TransactionBaseData transaction : transactionData) {
			calendar.setTime(transaction.createdDate());

			// The first transaction opens all three headers, so the current headers are non-null
			// for the increments below; an empty list leaves all three lists empty.
			if (index == 0) {
				addNewDayHeaderInfo(0, calendar);
				addNewWeekHeaderInfo(0, calendar);
				addNewMonthHeaderInfo(0, calendar);
			} else {
				// The same day of year in different years, such as day 40 of two years in a row,
				// still starts a new day.
				if (calendar.get(Calendar.DAY_OF_YEAR) != lastCalendar.get(Calendar.DAY_OF_YEAR)) {
					addNewDayHeaderInfo(index, calendar);
				} else if (calendar.get(Calendar.YEAR) != lastCalendar.get(Calendar.YEAR)) {
					addNewDayHeaderInfo(index, calendar);
				}

				// Equal week numbers can belong to different week years, which weekYear tells
				// apart.
				if (calendar.get(Calendar.WEEK_OF_YEAR) != lastCalendar.get(Calendar.WEEK_OF_YEAR)) {
					addNewWeekHeaderInfo(index, calendar);
				} else if (weekYear(calendar) != weekYear(lastCalendar)) {
					addNewWeekHeaderInfo(index, calendar);
				}

				if (calendar.get(Calendar.MONTH) != lastCalendar.get(Calendar.MONTH)) {
					addNewMonthHeaderInfo(index, calendar);
				} else if (calendar.get(Calendar.YEAR) != lastCalendar.get(Calendar.YEAR)) {
					addNewMonthHeaderInfo(index, calendar);
				}
			}

			currentDayHeader.incrementPayments();
			currentWeekHeader.incrementPayments();
			currentMonthHeader.incrementPayments();

			// Only done and refunded transactions add to the amount, by the same rule the adapter
			// uses for each row's amount.
			if (TransactionState.DONE == transaction.state() || TransactionState.REFUNDED == transaction.state()) {
				long total = transaction.refundableAmountInteger() + transaction.surchargeAmountInteger();
				currentDayHeader.incrementAmountBy(total);
				currentWeekHeader.incrementAmountBy(total);
				currentMonthHeader.incrementAmountBy(total);
			}

			// Cloned because calendar is changed in the next pass; sharing the instance would make
			// every comparison equal.
			lastCalendar = (Calendar) calendar.clone();
			index++;
		}
	}

	public SalesHistoryTypedHeaderList getDayHeaderInfos() {
		return dayHeaderInfos;
	}

}
