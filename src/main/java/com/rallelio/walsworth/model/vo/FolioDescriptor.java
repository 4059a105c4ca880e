package com.rallelio.walsworth.model.vo;

/** Entitlement values to apply to the folio with this id; null fields are left unchanged. */
public class FolioDescriptor {
    public String id;
    public String entitlementType;
    public String subscriberId;
    public String subscriberType;
}
