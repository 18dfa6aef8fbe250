/*
 * Observes one BaseAction and turns its RESPONSE_ codes into calls on an optional listener. Errors
 * and forwarded failures go to onFailure, and success calls onSuccess only when the listener also
 * implements IResult. It reads the action's fields directly, so it relies on run setting them
 * before notifying. Subclasses can override notifySuccess and forwardFailure.
 */
package com.renvanex.passport.action;

import com.renvanex.passport.IFailure;
import com.renvanex.passport.IResult;

import java.util.Observable;
import java.util.Observer;

public class ResultObserver implements Observer {
	
	private BaseAction action;
	
	private IFailure failureListener;
	
	public ResultObserver(BaseAction action) {
		this(action, null);
	}
	
	public ResultObserver(BaseAction action, IFailure failureListener) {
		this.action = action;
		this.failureListener = failureListener;
	}
	
	protected String stringOf(Object source) {
		return String.valueOf(source);
	}
	
	public void notifyFailure(int errorCode, String errorMessage) {
		if (failureListener != null) {
			failureListener.onFailure(errorCode, errorMessage);
		}
	}

	/**
	 * By default this is handled the same as a server error.
	 */
	public void forwardFailure(int errorCode, String errorMessage) {
		notifyFailure(errorCode, errorMessage);
	}
	
	protected boolean asBoolean(Object source) {
		return (Boolean) source;
	}
	
	/**
	 * resultData is not used here, and subclasses can override this to consume it.
	 */
	public void notifySuccess(Object resultData) {
		if (failureListener != null) {
			if (failureListener instanceof IResult) {
				((IResult) failureListener).onSuccess();
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Unboxes the argument, so it expects the Integer codes BaseAction sends. Other codes are
		// ignored.
		switch((Integer) data) {
		case BaseAction.RESPONSE_SUCCESS:
			notifySuccess(action.resultData);
			break;
		case BaseAction.RESPONSE_ERROR:
			notifyFailure(action.errorCode, action.errorMessage);
			break;
		case BaseAction.RESPONSE_FORWARD:
			forwardFailure(action.errorCode, action.errorMessage);
			break;
		}
	}

}
