/*
 * A Message subtype that adds no members of its own.
 */
package org.bratavia.annosys.message;

public class TextMessage extends Message {

}
