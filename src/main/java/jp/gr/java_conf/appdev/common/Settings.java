/*
 * Declares a public class Settings with no fields or methods.
 */
package jp.gr.java_conf.appdev.common;

public class Settings {
}
