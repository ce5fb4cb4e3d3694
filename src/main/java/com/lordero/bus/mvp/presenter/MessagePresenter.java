/*
 * Message-centre presenter: one call fetches the message types, and eight others each fetch a page
 * of one kind (integral, recharge, ride, like, fans, system, comment, reply). Every call uses its
 * method name as the tag and passes no FragmentManager. None of them sends a request after the
 * view has been released.
 */
package com.lordero.bus.mvp.presenter;

import com.lordero.bus.mvp.model.MessageModel;
import com.lordero.bus.mvp.view.IBaseView;

public class MessagePresenter extends BasePresenter<IBaseView> {

    private final MessageModel model = new MessageModel();


    public void findAllMessageType() {
        if (viewRef.get() != null) {
            model.findAllMessageType("findAllMessageType", MessagePresenter.this);
        }
    }

    /**
     * page is passed to the model unchanged, as in the seven page calls that follow.
     */
    public void findIntegralMessages(int page) {
        if (viewRef.get() != null) {
            model.findIntegralMessages("findIntegralMessages", page, MessagePresenter.this);
        }
    }

    public void findRechargeMessages(int page) {
        if (viewRef.get() != null) {
            model.findRechargeMessages("findRechargeMessages", page, MessagePresenter.this);
        }
    }

    public void findRideMessages(int page) {
        if (viewRef.get() != null) {
            model.findRideMessages("findRideMessages", page, MessagePresenter.this);
        }
    }

    public void findLikeMessages(int page) {
        if (viewRef.get() != null) {
            model.findLikeMessages("findLikeMessages", page, MessagePresenter.this);
        }
    }

    public void findFansMessages(int page) {
        if (viewRef.get() != null) {
            model.findFansMessages("findFansMessages", page, MessagePresenter.this);
        }
    }

    public void findSystemMessages(int page) {
        if (viewRef.get() != null) {
            model.findSystemMessages("findSystemMessages", page, MessagePresenter.this);
        }
    }

    public void findCommentMessages(int page) {
        if (viewRef.get() != null) {
            model.findCommentMessages("findCommentMessages", page, MessagePresenter.this);
        }
    }

    public void findReplyMessages(int page) {
        if (viewRef.get() != null) {
            model.findReplyMessages("findReplyMessages", page, MessagePresenter.this);
        }
    }

}
