/*
 * Provider entry with no fields of its own beyond those of PspConfigurationData.
 */
package de.raltenia.payment.logic.data.payment;

public class DemoPspConfigurationData extends PspConfigurationData {

  public DemoPspConfigurationData() {
    super();
  }
}
