/*
 * Holds twelve optional values for a register-confirm request as a value object with final fields
 * that can be sent between Android components. The public constructor rejects null for each
 * Optional, so a missing value must be passed as an absent Optional, and the accessors return the
 * stored references unchanged. equals, hashCode and toString all cover the twelve fields in
 * declaration order. writeToParcel writes the fields in that same order, and CREATOR rebuilds an
 * instance through the private Parcel constructor, which reads them back in order and funnels them
 * through the null-checking constructor.
 */
package de.raltenia.payment.communication.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Package-private and final, so code outside this package obtains instances only through CREATOR
 * and sees them as the abstract RegisterConfirmRequestOptionalParameters type.
 */
final class AutoParcel_PhpTalnetecBackendApiFacade_RegisterConfirmRequestOptionalParameters extends PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters {
  /**
   * Every field holds a non-null Optional; absence is expressed by an absent Optional, never by
   * null.
   */
  private final com.google.common.base.Optional<PhpTalnetecBackendApiFacade.Form> form;
  private final com.google.common.base.Optional<de.raltenia.payment.logic.data.Product> product;
  private final com.google.common.base.Optional<java.lang.Long> totalAmount;
  private final com.google.common.base.Optional<java.lang.Long> surchargeInteger;
  private final com.google.common.base.Optional<java.lang.Long> tipInteger;
  private final com.google.common.base.Optional<java.lang.String> externalId;
  private final com.google.common.base.Optional<java.lang.String> terminalId;
  private final com.google.common.base.Optional<java.lang.String> terminalVersion;
  private final com.google.common.base.Optional<java.lang.String> terminalVendor;
  private final com.google.common.base.Optional<java.lang.String> terminalModel;
  private final com.google.common.base.Optional<de.raltenia.payment.communication.beconnector.command.payment.PhpPayCode> payCode;
  private final com.google.common.base.Optional<de.raltenia.payment.logic.cards.CardData> cardData;

  /**
   * Checks the arguments in parameter order and throws NullPointerException naming the first null
   * one. For example, a call with both product and cardData null fails with "Null product", and
   * the partly assigned object is discarded.
   */
  AutoParcel_PhpTalnetecBackendApiFacade_RegisterConfirmRequestOptionalParameters(
      com.google.common.base.Optional<PhpTalnetecBackendApiFacade.Form> form,
      com.google.common.base.Optional<de.raltenia.payment.logic.data.Product> product,
      com.google.common.base.Optional<java.lang.Long> totalAmount,
      com.google.common.base.Optional<java.lang.Long> surchargeInteger,
      com.google.common.base.Optional<java.lang.Long> tipInteger,
      com.google.common.base.Optional<java.lang.String> externalId,
      com.google.common.base.Optional<java.lang.String> terminalId,
      com.google.common.base.Optional<java.lang.String> terminalVersion,
      com.google.common.base.Optional<java.lang.String> terminalVendor,
      com.google.common.base.Optional<java.lang.String> terminalModel,
      com.google.common.base.Optional<de.raltenia.payment.communication.beconnector.command.payment.PhpPayCode> payCode,
      com.google.common.base.Optional<de.raltenia.payment.logic.cards.CardData> cardData) {
    if (form == null) {
      throw new NullPointerException("Null form");
    }
    this.form = form;
    if (product == null) {
      throw new NullPointerException("Null product");
    }
    this.product = product;
    if (totalAmount == null) {
      throw new NullPointerException("Null totalAmount");
    }
    this.totalAmount = totalAmount;
    if (surchargeInteger == null) {
      throw new NullPointerException("Null surchargeInteger");
    }
    this.surchargeInteger = surchargeInteger;
    if (tipInteger == null) {
      throw new NullPointerException("Null tipInteger");
    }
    this.tipInteger = tipInteger;
    if (externalId == null) {
      throw new NullPointerException("Null externalId");
    }
    this.externalId = externalId;
    if (terminalId == null) {
      throw new NullPointerException("Null terminalId");
    }
    this.terminalId = terminalId;
    if (terminalVersion == null) {
      throw new NullPointerException("Null terminalVersion");
    }
    this.terminalVersion = terminalVersion;
    if (terminalVendor == null) {
      throw new NullPointerException("Null terminalVendor");
    }
    this.terminalVendor = terminalVendor;
    if (terminalModel == null) {
      throw new NullPointerException("Null terminalModel");
    }
    this.terminalModel = terminalModel;
    if (payCode == null) {
      throw new NullPointerException("Null payCode");
    }
    this.payCode = payCode;
    if (cardData == null) {
      throw new NullPointerException("Null cardData");
    }
    this.cardData = cardData;
  }

  /**
   * Each accessor returns the stored Optional itself, so callers test isPresent() rather than
   * comparing the result to null.
   */
  @Override
  public com.google.common.base.Optional<PhpTalnetecBackendApiFacade.Form> form() {
    return form;
  }

  @Override
  public com.google.common.base.Optional<de.raltenia.payment.logic.data.Product> product() {
    return product;
  }

  @Override
  public com.google.common.base.Optional<java.lang.Long> totalAmount() {
    return totalAmount;
  }

  @Override
  public com.google.common.base.Optional<java.lang.Long> surchargeInteger() {
    return surchargeInteger;
  }

  @Override
  public com.google.common.base.Optional<java.lang.Long> tipInteger() {
    return tipInteger;
  }

  @Override
  public com.google.common.base.Optional<java.lang.String> externalId() {
    return externalId;
  }

  @Override
  public com.google.common.base.Optional<java.lang.String> terminalId() {
    return terminalId;
  }

  @Override
  public com.google.common.base.Optional<java.lang.String> terminalVersion() {
    return terminalVersion;
  }

  @Override
  public com.google.common.base.Optional<java.lang.String> terminalVendor() {
    return terminalVendor;
  }

  @Override
  public com.google.common.base.Optional<java.lang.String> terminalModel() {
    return terminalModel;
  }

  @Override
  public com.google.common.base.Optional<de.raltenia.payment.communication.beconnector.command.payment.PhpPayCode> payCode() {
    return payCode;
  }

  @Override
  public com.google.common.base.Optional<de.raltenia.payment.logic.cards.CardData> cardData() {
    return cardData;
  }

  /**
   * Builds a one-line dump of all twelve fields, using each Optional's own toString so absent and
   * present values read differently.
   */
  @Override
  public String toString() {
    return "RegisterConfirmRequestOptionalParameters{"
        + "form=" + form + ", "
        + "product=" + product + ", "
        + "totalAmount=" + totalAmount + ", "
        + "surchargeInteger=" + surchargeInteger + ", "
        + "tipInteger=" + tipInteger + ", "
        + "externalId=" + externalId + ", "
        + "terminalId=" + terminalId + ", "
        + "terminalVersion=" + terminalVersion + ", "
        + "terminalVendor=" + terminalVendor + ", "
        + "terminalModel=" + terminalModel + ", "
        + "payCode=" + payCode + ", "
        + "cardData=" + cardData
        + "}";
  }

  /**
   * Accepts any implementation of RegisterConfirmRequestOptionalParameters, not just this class,
   * and reads the other side through its accessors; anything else, including null, yields false.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters) {
      PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters that = (PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters) o;
      // Compares field by field with Optional.equals. Two absent values match, and present values
      // match only when their contents are equal, so the content types' own equals decides.
      return (this.form.equals(that.form()))
           && (this.product.equals(that.product()))
           && (this.totalAmount.equals(that.totalAmount()))
           && (this.surchargeInteger.equals(that.surchargeInteger()))
           && (this.tipInteger.equals(that.tipInteger()))
           && (this.externalId.equals(that.externalId()))
           && (this.terminalId.equals(that.terminalId()))
           && (this.terminalVersion.equals(that.terminalVersion()))
           && (this.terminalVendor.equals(that.terminalVendor()))
           && (this.terminalModel.equals(that.terminalModel()))
           && (this.payCode.equals(that.payCode()))
           && (this.cardData.equals(that.cardData()));
    }
    return false;
  }

  /**
   * Folds the twelve field hashes in the same order as equals: multiply by 1000003, then XOR in
   * the next hash. Starting from h = 1, the first step gives 1000003 ^ form.hashCode(). Later
   * multiplications overflow int and wrap around, which still yields a usable hash.
   */
  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.form.hashCode();
    h *= 1000003;
    h ^= this.product.hashCode();
    h *= 1000003;
    h ^= this.totalAmount.hashCode();
    h *= 1000003;
    h ^= this.surchargeInteger.hashCode();
    h *= 1000003;
    h ^= this.tipInteger.hashCode();
    h *= 1000003;
    h ^= this.externalId.hashCode();
    h *= 1000003;
    h ^= this.terminalId.hashCode();
    h *= 1000003;
    h ^= this.terminalVersion.hashCode();
    h *= 1000003;
    h ^= this.terminalVendor.hashCode();
    h *= 1000003;
    h ^= this.terminalModel.hashCode();
    h *= 1000003;
    h ^= this.payCode.hashCode();
    h *= 1000003;
    h ^= this.cardData.hashCode();
    return h;
  }

  /**
   * Android's Parcelable contract requires this public static CREATOR. The system calls
   * createFromParcel to rebuild an instance and newArray to allocate typed arrays.
   */
  public static final Parcelable.Creator<PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters> CREATOR = new Parcelable.Creator<PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters>() {
    @Override
    public PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters createFromParcel(Parcel in) {
      return new AutoParcel_PhpTalnetecBackendApiFacade_RegisterConfirmRequestOptionalParameters(in);
    }

    @Override
    public PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters[] newArray(int size) {
      // Returns an array of nulls of the requested size for the caller to fill.
      return new PhpTalnetecBackendApiFacade.RegisterConfirmRequestOptionalParameters[size];
    }
  };
  /**
   * Class loader handed to every readValue call for resolving the app's own classes while
   * unparceling.
   */
  private static final ClassLoader CL = AutoParcel_PhpTalnetecBackendApiFacade_RegisterConfirmRequestOptionalParameters.class.getClassLoader();
  /**
   * Reads the twelve values in exactly the order writeToParcel wrote them; changing the order on
   * one side only would shift every later value. The casts are unchecked, and a value read back as
   * null still fails the main constructor's null checks.
   */
  private AutoParcel_PhpTalnetecBackendApiFacade_RegisterConfirmRequestOptionalParameters(Parcel in) {
    this((com.google.common.base.Optional<PhpTalnetecBackendApiFacade.Form>) in.readValue(CL),
         (com.google.common.base.Optional<de.raltenia.payment.logic.data.Product>) in.readValue(CL),
         (com.google.common.base.Optional<java.lang.Long>) in.readValue(CL),
         (com.google.common.base.Optional<java.lang.Long>) in.readValue(CL),
         (com.google.common.base.Optional<java.lang.Long>) in.readValue(CL),
         (com.google.common.base.Optional<java.lang.String>) in.readValue(CL),
         (com.google.common.base.Optional<java.lang.String>) in.readValue(CL),
         (com.google.common.base.Optional<java.lang.String>) in.readValue(CL),
         (com.google.common.base.Optional<java.lang.String>) in.readValue(CL),
         (com.google.common.base.Optional<java.lang.String>) in.readValue(CL),
         (com.google.common.base.Optional<de.raltenia.payment.communication.beconnector.command.payment.PhpPayCode>) in.readValue(CL),
         (com.google.common.base.Optional<de.raltenia.payment.logic.cards.CardData>) in.readValue(CL));
  }

  /**
   * Returns 0, declaring no file descriptors among the parceled contents.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes each Optional with writeValue in declaration order, mirroring the Parcel constructor;
   * flags are not consulted.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(form);
    dest.writeValue(product);
    dest.writeValue(totalAmount);
    dest.writeValue(surchargeInteger);
    dest.writeValue(tipInteger);
    dest.writeValue(externalId);
    dest.writeValue(terminalId);
    dest.writeValue(terminalVersion);
    dest.writeValue(terminalVendor);
    dest.writeValue(terminalModel);
    dest.writeValue(payCode);
    dest.writeValue(cardData);
  }

}
