/*
 * Lets Dagger build DirectEntitlementParser instances. get calls the constructor and then runs
 * member injection, which is handed to the members binding for BaseXmlParser, so any fields the
 * superclass injects are filled. attach must run before get or injectMembers, because supertype
 * stays null until the linker provides it.
 */
package com.rallelio.walsworth.entitlement;

import com.rallelio.walsworth.utils.BaseXmlParser;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code DirectEntitlementParser}'s constructor.
 *
 */
public final class DirectEntitlementParser$$InjectAdapter extends Binding<DirectEntitlementParser> implements MembersInjector<DirectEntitlementParser>, Provider<DirectEntitlementParser> {
  private Binding<BaseXmlParser> supertype;
  public DirectEntitlementParser$$InjectAdapter() {
    // Registers both the provider key and the members-injection key for the class, so this one
    // adapter answers both kinds of request.
    super("com.rallelio.walsworth.entitlement.DirectEntitlementParser", "members/com.rallelio.walsworth.entitlement.DirectEntitlementParser", true, DirectEntitlementParser.class);
  }
  @Override()
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    supertype = (Binding<BaseXmlParser>)linker.requestBinding("members/com.rallelio.walsworth.utils.BaseXmlParser", DirectEntitlementParser.class, false, true);
  }
  @Override()
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the members set gets the supertype binding, because only injectMembers uses it; the
    // constructor call in get needs nothing.
    injectMembersBindings.add(supertype);
  }
  @Override()
  public DirectEntitlementParser get() {
    DirectEntitlementParser result = new DirectEntitlementParser();
    // Injection follows construction, so the returned parser already has its superclass fields
    // set.
    injectMembers(result);
    return result;
  }
  @Override()
  public void injectMembers(DirectEntitlementParser object) {
    supertype.injectMembers(object);
  }
}
