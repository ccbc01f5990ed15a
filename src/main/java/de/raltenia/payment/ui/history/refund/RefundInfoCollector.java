/*
 * Holds what the next refund should cover: an optional amount and a map of item keys to
 * quantities. Both are empty after construction and after reset. RefundProcessingPresenter fills
 * it before asking for the PIN and reads it when it builds the refund request.
 */
package de.raltenia.payment.ui.history.refund;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;

import java.util.Map;

public class RefundInfoCollector
{
    private Map<String, Integer> mRefundItems = Maps.newHashMap();
    private Long                 mAmount;

    public Map<String, Integer> getRefundItems()
    {
        return mRefundItems;
    }

    public Optional<Long> getAmount()
    {
        return Optional.fromNullable(mAmount);
    }

    public void setRefundItems(Map<String, Integer> refundItems)
    {
        mRefundItems = refundItems;
    }

    public void setAmount(Long amount)
    {
        mAmount = amount;
    }

    public void reset()
    {
        mRefundItems = Maps.newHashMap();
        mAmount = null;
    }
}
