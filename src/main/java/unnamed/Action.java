/*
 * Something to do, done by calling perform.
 */
package unnamed;

public interface Action {
    void perform();
}
