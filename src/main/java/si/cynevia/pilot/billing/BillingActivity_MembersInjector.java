/*
 * Gives a BillingActivity its GlobalBus through Dagger's MembersInjector interface: the stored
 * provider is queried on every injectMembers call, and injectGlobalBus writes the result.
 */
package si.cynevia.pilot.billing;

import dagger.MembersInjector;

import javax.inject.Provider;

import si.cynevia.pilot.bus.global.GlobalBus;

public final class BillingActivity_MembersInjector implements MembersInjector<BillingActivity> {
  private final Provider<GlobalBus> globalBusProvider;

  public BillingActivity_MembersInjector(Provider<GlobalBus> globalBusProvider) {
    this.globalBusProvider = globalBusProvider;
  }

  public static MembersInjector<BillingActivity> create(Provider<GlobalBus> globalBusProvider) {
    return new BillingActivity_MembersInjector(globalBusProvider);
  }

  @Override
  public void injectMembers(BillingActivity instance) {
    injectGlobalBus(instance, globalBusProvider.get());
  }

  /**
   * Direct field write with no check; calling it again replaces the bus the activity holds.
   */
  public static void injectGlobalBus(BillingActivity instance, GlobalBus globalBus) {
    instance.globalBus = globalBus;
  }
}
