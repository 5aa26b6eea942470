/*
 * Contract for turning a message into an encrypted field map and back.
 */
package com.fentenix.interfaces.Cryptor;

import java.util.Map;

/**  加密接口 
 *   
 */
public interface Cryptor {
	public Map encrypt(String msg);
	public String decrypt(String msg);
}
