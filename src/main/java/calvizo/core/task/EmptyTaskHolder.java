/*
 * An empty package-private class in the task package.
 */
package calvizo.core.task;

class EmptyTaskHolder {


}
