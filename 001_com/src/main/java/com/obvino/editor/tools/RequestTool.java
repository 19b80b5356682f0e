package com.obvino.editor.tools;

import org.eclipse.gef.Request;
import org.eclipse.gef.requests.LocationRequest;
import org.eclipse.gef.tools.TargetingTool;

/**
 * Sends its request to the part under the mouse and runs the command that part gives back when
 * the left button is released over it.
 */
class RequestTool extends TargetingTool {

	private Request request;

	RequestTool(Request request) {
		this.request = request;
	}

	protected String getCommandName() {
		// The request type must be a String. Both requests in this package pass one.
		return (String) request.getType();
	}

	protected Request createTargetRequest() {
		// The same request object serves every target, so updateTargetRequest sets its location
		// before each lookup.
		return request;
	}

	protected void updateTargetRequest() {
		if (request instanceof LocationRequest) {
			((LocationRequest) request).setLocation(getLocation());
		}
	}

	protected boolean handleMove() {
		// The target and command follow the mouse only before a press, to show feedback. During a
		// drag the target is kept.
		if (isInState(STATE_INITIAL)) {
			updateTargetRequest();
			updateTargetUnderMouse();
			setCurrentCommand(getCommand());
		}
		return true;
	}

	protected boolean handleButtonDown(int button) {
		// Any button but the left one cancels the tool.
		if (button != 1) {
			setState(STATE_INVALID);
			handleInvalidInput();
			return true;
		}
		stateTransition(STATE_INITIAL, STATE_DRAG);
		return true;
	}

	protected boolean handleButtonUp(int button) {
		// The command runs only when the press started on this tool. A release without one just
		// finishes.
		if (stateTransition(STATE_DRAG, STATE_TERMINAL)) {
			updateTargetRequest();
			updateTargetUnderMouse();
			setCurrentCommand(getCommand());
			executeCurrentCommand();
		}
		handleFinished();
		return true;
	}
}
