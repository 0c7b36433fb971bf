/*
 * Holds string keys for the launch-intent extra and the local push broadcast.
 */
package online.obderex.www.common;

public class Config {

    public static final String STR_KEY="webUrl";

    public static final String STR_PUSH="pushNotify";

    public static final String Str_Message="message";
}
