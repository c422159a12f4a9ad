/*
 * BaseTask whose execute runs the wrapped Action's perform.
 */
package unnamed;

public final class ActionTask
	extends BaseTask
{
	public final Action action;

	public ActionTask(
			final Action action
	)
	{
		this.action = action;
	}

	@Override
	public final void execute()
	{
		action.perform();
	}
}
