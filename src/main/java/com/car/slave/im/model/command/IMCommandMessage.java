/*
 * Shared abstract base for the command packets; it adds nothing to IMMessage.
 */
package com.car.slave.im.model.command;

import com.car.slave.im.model.IMMessage;

public abstract class IMCommandMessage  implements IMMessage{

}
