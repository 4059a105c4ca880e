/*
 * Holds one entitlement as four public string fields. toString, hashCode and equals all use the
 * same four fields, so equal objects hash alike and can serve as set members or map keys.
 */
package com.rallelio.walsworth.entitlement;

import com.google.common.base.Objects;

public class Entitlement
{
    public String productId = null;
    public String type = null;
    public String subscriberId = null;
    public String subscriberType = null;
    
    @Override
    public String toString()
    {
        return Objects.toStringHelper(this)
                      .add("productId", this.productId)
                      .add("type", this.type)
                      .add("subscriberId", this.subscriberId)
                      .add("subscriberType", this.subscriberType)
                      .toString();
    }

    @Override
    public int hashCode()
    {
        // Objects.hashCode accepts nulls, so any field may be unset.
        return Objects.hashCode(this.productId,
                                this.type,
                                this.subscriberId,
                                this.subscriberType);
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;
        
        // instanceof is false for null, which makes equals(null) false; a subclass instance with
        // matching fields counts as equal.
        if (obj instanceof Entitlement)
        {
            Entitlement rhs = (Entitlement)obj;
            
            // Objects.equal treats two nulls as equal, so two fresh instances compare equal.
            if (Objects.equal(productId, rhs.productId) &&
                Objects.equal(type, rhs.type) &&
                Objects.equal(subscriberId, rhs.subscriberId) &&
                Objects.equal(subscriberType, rhs.subscriberType))
            {
                result = true;
            }
        }
        
        return result;
    }
}
