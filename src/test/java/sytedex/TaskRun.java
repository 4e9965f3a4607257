package sytedex;

/** Runs the timer tasks named by the arguments once, as vistestnn's timers do (a test's child JVM). */
class TaskRun {

    public static void main(String[] names) {
        for (String name : names) {
            new Task(name).run();
        }
    }
}
