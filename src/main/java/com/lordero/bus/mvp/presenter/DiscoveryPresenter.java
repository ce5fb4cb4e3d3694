/*
 * Adds nothing to BasePresenter's attach, detach and result forwarding.
 */
package com.lordero.bus.mvp.presenter;

import com.lordero.bus.mvp.view.IBaseView;

public class DiscoveryPresenter extends BasePresenter<IBaseView> {

}
