/*
 * Builds the JSON body that saves a register order to the back end from a Purchase, a PreOrder,
 * the configured VAT rates and a currency. Each pre-order item becomes an OrderItem with a name,
 * net amount, net quantity and VAT label. The items' gross is then summed per VAT label to fill in
 * the amount of each matching ProductVat. The static VatCalculator and TransactionVatHelper are
 * replaced at the start of each factory call and read by the private helpers.
 */
package de.raltenia.payment.communication.beconnector.entity;

import android.text.TextUtils;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.annotations.SerializedName;

import de.raltenia.payment.logic.data.ActionData;
import de.raltenia.payment.logic.data.Purchase;
import de.raltenia.payment.logic.data.TransactionItemData;
import de.raltenia.payment.logic.data.TransactionPurchaseOrderData;
import de.raltenia.payment.logic.shelf.extended.PreOrder;
import de.raltenia.payment.logic.shelf.extended.data.ProductVat;
import de.raltenia.payment.logic.shelf.extended.data.VatCalculator;
import de.raltenia.payment.ui.util.TransactionVatHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;
import java.util.List;
import java.util.Map;

public class OrderSaveRequestEntity {
	
	private static VatCalculator mVatCalculator;
	private static TransactionVatHelper mVatHelper;
	
	@SerializedName("deviceId")
	private String mDeviceId;
	
	@SerializedName("transactionId")
	private String mTransactionId;

	@SerializedName("paymentId")
	private String mPaymentId;
	
	@SerializedName("country")
	private String mCountry;
	
	@SerializedName("currency")
	private String mCurrency;
	
	@SerializedName("toGo")
	private boolean mToGo;
	
	@SerializedName("net")
	private Long mNet;
	
	@SerializedName("gross")
	private Long mGross;
	
	@SerializedName("vats")
	private Collection<ProductVat> mVats;
	
	@SerializedName("items")
	private List<OrderItem> mItems;
	
	private OrderSaveRequestEntity(String deviceId, String transactionId, String paymentId, String country, String currency, boolean toGo, Long net, Long gross, Collection<ProductVat> vats, List<OrderItem> items) {
		super();
		
		this.mDeviceId = deviceId;
		this.mTransactionId = transactionId;
		this.mPaymentId = paymentId;
		this.mCountry = country;
		this.mCurrency = currency;
		this.mToGo = toGo;
		this.mNet = net;
		this.mGross = gross;
		this.mVats = vats;
		this.mItems = items;
	}
	
	/**
	 * Requires a non-null purchase with a first payment; otherwise Guava throws
	 * NullPointerException or IllegalArgumentException before any work is done. The order net
	 * comes from the helper over all items, while the gross is the pre-order's own gross price.
	 */
	public static OrderSaveRequestEntity createOrderSaveRequestEntity(Purchase purchase, PreOrder preOrder, ImmutableSet<ProductVat> vats, Currency currency) {
		Preconditions.checkNotNull(purchase, "purchase cannot be null");
		Preconditions.checkArgument(purchase.getFirstPayment() != null, "Payment cannot be null");

		// Must come before createOrderItemList and setVatAmounts, which read these static fields.
		mVatCalculator = new VatCalculator();
		mVatHelper = new TransactionVatHelper(mVatCalculator);
		
		String deviceId = preOrder.registerDeviceId().value();
		String transactionId = purchase.getTransactionStub();
		String paymentId = purchase.getFirstPayment().getPaymentStub();
		String country = purchase.getPaymentCountry();
		String currencyCode = currency.getCurrencyCode();
		boolean toGo = preOrder.isToGo();			
		Long net = mVatHelper.calculateItemsTotalNetAmount(preOrder.getItems());
		Long gross = preOrder.getGrossPrice();
		// The items must exist before setVatAmounts runs, because it reads each item's label,
		// gross and quantity.
		List<OrderItem> items = createOrderItemList(preOrder, vats);
		ImmutableSet<ProductVat> vatAmounts = setVatAmounts(vats, items);
		
		return new OrderSaveRequestEntity(deviceId, transactionId, paymentId, country, currencyCode, toGo, net, gross, vatAmounts, items);
	}
	
	/**
	 * Mutates and returns the same ProductVat objects passed in. Each line's gross is unit gross
	 * times quantity, summed per label: lines of 500 × 2 and 300 × 1 under one label give 1300,
	 * which calculateVatAmount turns into that label's VAT at its rate. A VAT whose label no item
	 * uses keeps the amount it already had.
	 */
	private static ImmutableSet<ProductVat> setVatAmounts(ImmutableSet<ProductVat> vats, List<OrderItem> items) {
		Map<String, Long> vatResults = Maps.newHashMap();
		
		for (OrderItem item : items) {
			String label = item.mVatLabel;
			
			// Items whose rate matched no VAT share the null label key, which HashMap accepts.
			long amount = vatResults.containsKey(label) ? vatResults.get(label) : 0;
			amount = amount + (item.mGross*item.mQuantity);
			
			vatResults.put(label, amount);
		}
		
		for (ProductVat vat : vats) {
			if (vatResults.containsKey(vat.getLabel())) {
				long amount = vatResults.get(vat.getLabel());
				amount = mVatCalculator.calculateVatAmount(amount, vat.getRate());
				
				vat.setAmount(amount);
			}
		}
		
		return vats;
	}
	
	private static List<OrderItem> createOrderItemList(PreOrder preOrder, ImmutableSet<ProductVat> vats) {
		List<OrderItem> orderItems = new ArrayList<>();
		String id;
		
		for (TransactionPurchaseOrderData.TransactionPurchaseOrderItemData product : preOrder.getItems()) {
			TransactionItemData variant = product.item();
			
			// Custom items are sent without an id; other items use the variant id, or null when it
			// is absent.
			id = (variant.origin() == TransactionItemData.TransactionItemOrigin.CUSTOM_ITEM) ? null : variant.variantId().orNull();
			
			// Each line's net comes from the same helper as the order total, applied to a
			// one-element list. The quantity is added minus voided units, so 3 added and 1 voided
			// are sent as quantity 2.
			orderItems.add(new OrderItem(	id, 
											getName(variant), 
											variant.productName().orNull(),
											variant.variantName(),
											mVatHelper.calculateItemsTotalNetAmount(Lists.newArrayList(product)),
											variant.grossPriceInteger(), 
											product.addedQuantity() - product.voidedQuantity(), 
											variant.vat().rate(),
											getVatLabel(variant.vat().rate(), vats),
											variant.ean().orNull(),
											variant.sku().orNull(),
                                            variant.addedItems(),
                                            variant.voidedItems(),
                                            variant.origin().name()));
		}
		
		return orderItems;
	}
	
	/**
	 * Uses the variant name when the product name is empty or absent, and the product name when
	 * the variant name is empty. When both names are equal it uses one copy; otherwise it joins
	 * them with a space, so "Shirt" and "Blue" give "Shirt Blue".
	 */
	private static String getName(TransactionItemData variant) {
		String name = "";
		
		if (TextUtils.isEmpty(variant.productName().orNull())) {
			name = variant.variantName();
		} else if (TextUtils.isEmpty(variant.variantName())) {
			name = variant.productName().orNull();
		} else {
			// get() cannot fail here, because the first branch already handled an absent product
			// name.
			if (variant.productName().get().equals(variant.variantName())) {
				name = variant.variantName();
			} else {
				name = variant.productName().get() + " " + variant.variantName();
			}
		} 
		return name;
	}
	
	/**
	 * Returns the label of the first VAT, in the set's iteration order, whose rate equals the
	 * item's rate, or null when none matches.
	 */
	private static String getVatLabel(int rate, ImmutableSet<ProductVat> vats) {
		String label = null;
		
		for (ProductVat vat : vats) {
			if (rate == vat.getRate()) {
				label = vat.getLabel();
				break;
			}
		}
		
		return label;
	}
	
	private static class OrderItem {
		
		@SerializedName("id")
		private String mId;
		
		@SerializedName("name")
		private String mName;
		
		@SerializedName("productName")
		private String mProductName;
		
		@SerializedName("variantName")
		private String mVariantName;
		
		@SerializedName("net")
		private long mNet;
		
		@SerializedName("gross")
		private long mGross;
		
		@SerializedName("quantity")
		private int mQuantity;
		
		@SerializedName("vatRate")
		private int mVatRate;
		
		@SerializedName("vatLabel")
		private String mVatLabel;
		
		@SerializedName("ean")
		private String mEan;
		
		@SerializedName("sku")
		private String mSku;

		@SerializedName("added")
		private List<ActionData> mAdded;

		@SerializedName("voided")
		private List<ActionData> mVoided;

		@SerializedName("origin")
		private String mOrigin;
		
		public OrderItem(String id, String name, String productName, String variantName, long net, long gross, int quantity, int vatRate, String vatLabel, String ean, String sku,
                         List<ActionData> added, List<ActionData> voided, String origin) {
			super();
			
			this.mId = id;
			this.mName = name;
			this.mProductName = productName;
			this.mVariantName = variantName;
			this.mNet = net;
			this.mGross = gross;
			this.mQuantity = quantity;
			this.mVatRate = vatRate;
			this.mVatLabel = vatLabel;
			this.mEan = ean;
			this.mSku = sku;
			this.mAdded = added;
			this.mVoided = voided;
			this.mOrigin = origin;
		}
	}	
}
