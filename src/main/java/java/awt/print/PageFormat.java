package java.awt.print;

/**
 * Empty stand-in for java.awt.print.PageFormat.
 */
public class PageFormat {

}
