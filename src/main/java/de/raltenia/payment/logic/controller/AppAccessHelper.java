package de.raltenia.payment.logic.controller;

import de.raltenia.payment.logic.transaction.TransactionEngine;

import javax.inject.Inject;

public class AppAccessHelper {

  private TransactionEngineController mTransactionEngineController;
  private ApiController               mApiController;

  @Inject
  public AppAccessHelper(TransactionEngineController transactionEngineController,
      ApiController apiController) {
    mTransactionEngineController = transactionEngineController;
    mApiController = apiController;
  }

  /**
   * Returns if access to the api activities is granted.
   *
   * @return access granted
   */
  public boolean isApiAccessGranted() {
    boolean isApiAccessGranted = true;
    // Only a local request that has not yet started is checked. Web API requests and requests
    // already under way are always granted, even while a transaction runs.
    if (!mApiController.isWebApiRequest() && !mApiController.isApiRequestStarted()) {

      // Deny api access while a transaction is running
      TransactionEngine currentEngine =
          mTransactionEngineController.getCurrentTransactionEngine();
      if (currentEngine != null && currentEngine.isTransactionStarted()) {
        isApiAccessGranted = false;
      }
    }
    return isApiAccessGranted;
  }

  /**
   * Returns if access to the main screen is granted.
   *
   * @return access granted
   */
  public boolean isMainAccessGranted() {
    boolean isMainAccessGranted = true;

    // If true, a non-web api request is in progress
    if (!(mApiController.isWebApiRequest() || !mApiController.isApiRequestStarted())) {
      isMainAccessGranted = false;
    }
    return isMainAccessGranted;
  }
}
