package app.core;

import java.util.concurrent.Executor;

/**
 * Shared entry point that runs work on the executor supplied by ExecutorProvider.
 */
public class TaskExecutor
{
	private static final TaskExecutor instance = new TaskExecutor();

	public static TaskExecutor getInstance()
	{
		return instance;
	}

	public void execute(Runnable runnable)
	{
		getExecutor().execute(runnable);
	}

	public Executor getExecutor()
	{
		return ExecutorProvider.getInstance().getExecutor();
	}

}
