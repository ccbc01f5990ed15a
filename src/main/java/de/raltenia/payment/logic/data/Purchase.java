/*
 * Holds one purchase: customer, dates, an optional product, a list of OldPayment entries and
 * server-side identifiers. The first payment in the list supplies amount, status, currency and
 * country, and toTransactionData combines it with the purchase fields through
 * HistoryPurchaseConverter to build a TransactionData. The methods that touch the payment list are
 * synchronized on the Purchase. writeToParcel and the Parcel constructor must handle fields in the
 * same order; terminal, loyalty data and merchant terminal are not parceled.
 */
package de.raltenia.payment.logic.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.CharMatcher;
import com.google.common.base.Optional;

import de.raltenia.payment.logic.cards.CardData;
import de.raltenia.payment.logic.cards.CardScheme;
import de.raltenia.payment.logic.cards.CardSchemeHelper;
import de.raltenia.payment.logic.data.merchant.MerchantTerminalWithId;
import de.raltenia.payment.logic.terminal.adyen.AdyenTerminalData;
import de.raltenia.payment.ui.data.LoyaltyData;
import de.raltenia.payment.ui.data.PaymentInputData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;

public class Purchase implements Parcelable {
	private Customer customer;
	private Date creationDate;
	private Date updatedDate;
	/**
	 * setItem and the Parcel constructor wrap a null product as absent, so this field itself stays
	 * non-null.
	 */
	private Optional<Product> item = Optional.absent();
	private List<OldPayment> payments = new ArrayList<>();
	private String shortId;
	private int intpayId;
	private String transactionStub;
	private String state;
	private AdyenTerminalData terminal;
	private boolean refundable;
	private String refundPincode;
	private String externalId = null;
	private Optional<String> mReceiptId = Optional.absent();
	private String mCardToken;
	private LoyaltyData mLoyaltyData;
	private MerchantTerminalWithId mMerchantTerminalWithId;
	private TransactionPurchaseOrderData mPurchaseOrderData;

	/**
	 * Builds a placeholder whose single OldPayment has only the completed status set, so
	 * getCompletedStatus works on it; amounts and currency keep whatever a fresh OldPayment holds.
	 */
	public static Purchase generateEmptyPurchaseWithStatus(PaymentResult status) {
		OldPayment payment = new OldPayment();
		payment.setCompletedStatus(status);

		Purchase purchase = new Purchase();
		List<OldPayment> payments = new ArrayList<>();
		payments.add(payment);
		purchase.setPayments(payments);
		return purchase;
	}

	public Purchase() {
	}

	private Purchase(Parcel in) {
		this.customer = in.readParcelable(Customer.class.getClassLoader());
		long millis = in.readLong();
		// Dates are written as milliseconds, with -1 standing for null; any value up to 0 reads
		// back as null, so a date at exactly epoch 0 also comes back as null.
		this.creationDate = millis > 0 ? new Date(millis) : null;
		millis = in.readLong();
		this.updatedDate = millis > 0 ? new Date(millis) : null;
		this.item = Optional.fromNullable((Product) in.readParcelable(Product.class.getClassLoader()));
		// readList appends into the empty list created by the field initializer.
		in.readList(payments, OldPayment.class.getClassLoader());
		this.shortId = in.readString();
		this.intpayId = in.readInt();
		this.transactionStub = in.readString();
		this.state = in.readString();
		// refundable travels as 1 for true and 0 for false.
		this.refundable = in.readInt() == 1;
		this.refundPincode = in.readString();
		this.externalId = in.readString();
		this.mReceiptId = Optional.fromNullable(in.readString());
		this.mCardToken = in.readString();
		this.mPurchaseOrderData = in.readParcelable(Purchase.class.getClassLoader());
	}

	public Purchase(MerchantData merchantData, PaymentInputData paymentInputData,
					CardData cardData) {
		OldPayment payment = new OldPayment();
		// Base and total amount both start at the entered amount; a surcharge is recorded
		// separately and is not added to the total here.
		payment.setBaseAmount(paymentInputData.getAmount());
		payment.setTotalAmount(paymentInputData.getAmount());
		if (paymentInputData.getAmountSurcharge().isPresent()) {
			payment.setAmountSurcharge(paymentInputData.getAmountSurcharge().get());
		}
		payment.setCurrency(merchantData.currency());
		if (paymentInputData.getProduct().isPresent()) {
			setItem(paymentInputData.getProduct().get());
		}
		// The list must exist before addPayment inserts at index 0, and getFirstPayment then
		// returns that same payment so the card data can be attached to it.
		setPayments(new ArrayList<OldPayment>());
		addPayment(payment, 0);
		getFirstPayment().setCardData(cardData);
		if (paymentInputData.getOrderId().isPresent()) {
			setExternalId(paymentInputData.getOrderId().get());
		}
		setCustomer(new Customer());
	}

	/**
	 * Shallow copy: the payments list is a new ArrayList, so adding or removing entries on the
	 * copy leaves the source list untouched, but the OldPayment objects, the customer and the
	 * product are shared. Terminal, card token, loyalty data, merchant terminal and purchase order
	 * data are not copied and stay null.
	 */
	public Purchase(Purchase purchase) {
		this.customer = purchase.customer;
		this.creationDate = purchase.creationDate;
		this.updatedDate = purchase.updatedDate;
		this.item = purchase.item;
		this.payments = new ArrayList<>(purchase.payments);
		this.shortId = purchase.shortId;
		this.intpayId = purchase.intpayId;
		this.transactionStub = purchase.transactionStub;
		this.mReceiptId = purchase.mReceiptId;
		this.state = purchase.state;
		this.externalId = purchase.externalId;
		this.refundable = purchase.refundable;
		this.refundPincode = purchase.refundPincode;
	}

	public TransactionData toTransactionData() {
		// Only the first payment is converted; without one there is no status or amount to read,
		// so the call fails early.
		if (!hasPayments()) {
			throw new IllegalStateException("Can not convert transaction without payments");
		}
		final OldPayment firstPayment = getFirstPayment();
		final TransactionState transactionStateState = HistoryPurchaseConverter
				.convertToHistoryState(firstPayment.getCompletedStatus());
		final Psp psp = HistoryPurchaseConverter.convertToHistoryPsp(firstPayment.getOldPsp());
		final String productDescription = item.isPresent() ? item.get().getDescription() : null;
		// The URL is parsed only when a product with an image URL exists; otherwise the Uri stays
		// null.
		final Uri productImageUri = item.isPresent() ? item.get().getImageUrl() != null
				? Uri.parse(item.get().getImageUrl()) : null : null;
		final byte[] productImageContent = item.isPresent() ? item.get().getDescriptionPicture
				() != null ? item.get().getDescriptionPicture() : null : null;
		final Cvm cvm = HistoryPurchaseConverter
				.convertToHistoryCvm(firstPayment.getCardHolderVerificationMethod());
		// Refund payments and refund orders are always passed as empty lists.
		final Collection<Payment> refundPayments = Collections
				.<Payment>emptyList();
		// The sale payment is DONE only for APPROVED; every other result, including CANCELLED and
		// REFUNDED, maps to FAILED.
		final Payment salePayment = HistoryPurchaseConverter
				.convertToHistoryPayment(firstPayment, PaymentType.SALE, firstPayment.getCurrency()
								.getCurrencyCode(),
						firstPayment.getCompletedStatus() == PaymentResult.APPROVED ? PaymentState
								.DONE : PaymentState.FAILED,
						mReceiptId.orNull());
		final Collection<TransactionRefundOrderData> refundOrders = Collections
				.<TransactionRefundOrderData>emptyList();
		final CardData cardData = firstPayment.getCardData();
		final String cardMaskedPan;
		final String cardPanSeq;
		final CardEntryMode cardEntryMode;
		final String cardAid;
		final CardBrand cardBrand;
		// Without card data every card field, including the brand, is passed as null.
		if (cardData != null) {
			cardMaskedPan = cardData.getMaskedPan();
			cardPanSeq = cardData.getPanSeq().orNull();
			cardEntryMode = HistoryPurchaseConverter.convertToHistoryEntryMode(cardData
					.getPosEntryMode());
			cardAid = cardData.getAid().orNull();
			// The brand is only converted when a card scheme can be found for this card; otherwise
			// it is null.
			final Optional<CardScheme.CardSchemeName> cardSchemeNamesOptional = CardSchemeHelper
					.getCardSchemeName(cardData);
			cardBrand = cardSchemeNamesOptional.isPresent()
					? HistoryPurchaseConverter.convertToHistoryCardBrand(
					cardSchemeNamesOptional.get())
					: null;
		} else {
			cardMaskedPan = null;
			cardPanSeq = null;
			cardEntryMode = null;
			cardAid = null;
			cardBrand = null;
		}

		// Arguments are positional, so their order must match TransactionData.create. Absent
		// total, surcharge and tip become 0, intpayId goes in as its decimal string (42 becomes
		// "42"), and the masked PAN keeps digits only, so "4111 **** 1111" becomes "41111111". An
		// effective month or year of 0 is passed as null.
		return TransactionData.create(
				transactionStub,
				externalId,
				transactionStateState,
				getTotalAmount().or(0L),
				firstPayment.getAmountSurcharge().or(0L),
				firstPayment.getAmountTip().or(0L),
				0L,
				getPaymentCurrency(),
				getPaymentCountry(),
				creationDate,
				updatedDate,
				String.valueOf(intpayId),
				"",
				psp,
				productDescription,
				productImageUri,
				productImageContent,
				firstPayment.getAmountChange().orNull(),
				firstPayment.getDeviceId(),
				cardMaskedPan != null ? CharMatcher.inRange('0', '9').retainFrom(cardMaskedPan) :
						null,
				cardPanSeq,
				(cardData != null && cardData.getEffectiveMonth() != 0) ? cardData
						.getEffectiveMonth() : null,
				(cardData != null && cardData.getEffectiveYear() != 0) ? cardData
						.getEffectiveYear() : null,
				(cardData != null) ? cardData.getExpireMonth().orNull() : null,
				(cardData != null) ? cardData.getExpireYear().orNull() : null,
				cardEntryMode,
				cardBrand,
				cvm,
				cardAid,
				firstPayment.getAuthCode(),
				salePayment,
				refundPayments,
				mPurchaseOrderData,
				refundOrders,
				null);
	}

	/**
	 * id is the insertion index, and existing entries from that index shift right; an id above the
	 * current size throws IndexOutOfBoundsException.
	 */
	public synchronized void addPayment(OldPayment payment, int id) {
		payments.add(id, payment);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Date getUpdatedDate() {
		return updatedDate;
	}

	public Customer getCustomer() {
		return customer;
	}

	public String getExternalId() {
		return externalId;
	}

	/**
	 * Returns null on an empty list; the amount, status, country and currency getters below call
	 * into its result directly and so throw NullPointerException when there are no payments.
	 */
	public synchronized OldPayment getFirstPayment() {
		return payments.size() > 0 ? payments.get(0) : null;
	}

	public int getIntpayId() {
		return intpayId;
	}

	public Optional<Product> getItem() {
		return item;
	}

	public Optional<String> getReceiptId() {
		return mReceiptId;
	}

	public AdyenTerminalData getTerminal() {
		return terminal;
	}

	public String getTransactionStub() {
		return transactionStub;
	}

	public Optional<Long> getTotalAmount() {
		return getFirstPayment().getTotalAmount();
	}

	public PaymentResult getCompletedStatus() {
		return getFirstPayment().getCompletedStatus();
	}

	public String getPaymentCountry() {
		return getFirstPayment().getCountry();
	}

	public Currency getPaymentCurrency() {
		return getFirstPayment().getCurrency();
	}

	public Optional<String> getCardToken() {
		return Optional.fromNullable(mCardToken);
	}

	/**
	 * Also checks for null, since setPayments stores whatever list it receives, including null.
	 */
	public synchronized boolean hasPayments() {
		return payments != null && payments.size() > 0;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setExternalId(String orderId) {
		this.externalId = orderId;
	}

	public void setIntpayId(int intpayId) {
		this.intpayId = intpayId;
	}

	public void setItem(Product item) {
		this.item = Optional.fromNullable(item);
	}

	/**
	 * Keeps the caller's list itself, not a copy, so later changes the caller makes to it show up
	 * here without this lock.
	 */
	public synchronized void setPayments(List<OldPayment> payments) {
		this.payments = payments;
	}

	/**
	 * Stores the Optional as given; writeToParcel and toTransactionData call orNull on it, so it
	 * must not be null.
	 */
	public void setReceiptId(Optional<String> receiptId) {
		this.mReceiptId = receiptId;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setTerminal(AdyenTerminalData terminal) {
		this.terminal = terminal;
	}

	public void setTransactionStub(String transactionStub) {
		this.transactionStub = transactionStub;
	}

	public void setUpdatedDate(Date updatedDate) {
		this.updatedDate = updatedDate;
	}

	public void setCardToken(String mCardToken) {
		this.mCardToken = mCardToken;
	}

	public Optional<LoyaltyData> getLoyaltyData() {
		return Optional.fromNullable(mLoyaltyData);
	}

	public void setLoyaltyData(LoyaltyData mLoyaltyData) {
		this.mLoyaltyData = mLoyaltyData;
	}

	public Optional<MerchantTerminalWithId> getMerchantTerminalWithId() {
		return Optional.fromNullable(mMerchantTerminalWithId);
	}

	public void setMerchantTerminalWithId(MerchantTerminalWithId merchantTerminalWithId) {
		this.mMerchantTerminalWithId = merchantTerminalWithId;
	}

	public Optional<TransactionPurchaseOrderData> getPurchaseOrderData() {
		return Optional.fromNullable(mPurchaseOrderData);
	}

	public void setPurchaseOrderData(TransactionPurchaseOrderData purchaseOrderData) {
		this.mPurchaseOrderData = purchaseOrderData;
	}

	@Override
	public synchronized String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append("Purchase");
		sb.append(", customer=").append(customer);
		sb.append(", creationDate='").append(creationDate).append('\'');
		sb.append(", updatedDate='").append(updatedDate).append('\'');
		sb.append(", item=").append(item);
		sb.append(", payments=").append(payments);
		sb.append(", shortId='").append(shortId).append('\'');
		sb.append(", intpayId=").append(intpayId);
		sb.append(", transactionStub='").append(transactionStub).append('\'');
		sb.append(", state='").append(state).append('\'');
		sb.append(", refundable=").append(refundable);
		sb.append(", refundPincode='").append(refundPincode).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(this.customer, flags);
		out.writeLong(this.creationDate != null ? this.creationDate.getTime() : -1);
		out.writeLong(this.updatedDate != null ? this.updatedDate.getTime() : -1);
		out.writeParcelable(this.item.orNull(), flags);
		out.writeList(this.payments);
		out.writeString(this.shortId);
		out.writeInt(this.intpayId);
		out.writeString(this.transactionStub);
		out.writeString(this.state);
		out.writeInt(this.refundable ? 1 : 0);
		out.writeString(this.refundPincode);
		out.writeString(this.externalId);
		out.writeString(this.mReceiptId.orNull());
		out.writeString(this.mCardToken);
		out.writeParcelable(this.mPurchaseOrderData, flags);
	}

	public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>
			() {
		public Purchase createFromParcel(Parcel in) {
			return new Purchase(in);
		}

		public Purchase[] newArray(int size) {
			return new Purchase[size];
		}
	};
}
