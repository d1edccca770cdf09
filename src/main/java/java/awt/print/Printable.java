package java.awt.print;

/**
 * Empty stand-in for java.awt.print.Printable.
 */
public interface Printable {

}
