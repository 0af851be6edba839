package apps.todo;

import java.util.Comparator;

/**
 Orders todo records by the selected sort field, falling back to due date and title.
 */
public class TodoComparator implements Comparator
{
	// 0 = by due date, 1 = by priority, 2 = by status
	int mSortField;

	@Override
	public int compare(Object first, Object second)
	{
		TodoRecord todo1 = (TodoRecord) first;
		TodoRecord todo2 = (TodoRecord) second;

		switch (mSortField)
		{
			// A lower priority value sorts first, and equal priorities fall back to date and
			// title.
			case 1:
				if (todo1.GetPriority() > todo2.GetPriority())
					return 1;
				if (todo1.GetPriority() < todo2.GetPriority())
					return -1;
				return compareByDateAndTitle(todo1, todo2);

			// Open tasks sort before completed ones.
			case 2:
				boolean todo1isDone = todo1.IsDone();
				boolean todo2isDone = todo2.IsDone();
				if (todo1isDone && !todo2isDone)
					return 1;
				if (todo2isDone && !todo1isDone)
					return -1;
				return compareByDateAndTitle(todo1, todo2);

			default:
				return compareByDateAndTitle(todo1, todo2);
		}
	}

	// records without a due date sort first, then by due date, then by title ignoring case
	private static final int compareByDateAndTitle(TodoRecord recordA, TodoRecord recordB)
	{
		// valueA holds B's date. The final negation restores ascending order: A due 100 and B due
		// 300 give 300 - 100 = 200, returned as -200, so A comes first.
		int valueA = recordB.DueDate();
		int valueB = recordA.DueDate();

		// A dated record sorts before an undated one. Two undated records go on to the title.
		if (valueA == 0)
		{
			if (valueB != 0)
				return -1;
		}
		else
		{
			if (valueB == 0)
				return 1;
		}

		if ((valueA -= valueB) == 0)
			valueA = recordB.mRecord.stringCompareIgnoreCase(1, 1, recordA.mRecord, 1, 1);

		return -valueA;
	}

	public final void setSortField(int sortField)
	{
		mSortField = sortField;
	}

	public final int getSortField()
	{
		return mSortField;
	}

	private final void init()
	{
		mSortField = 0;
	}

	public TodoComparator()
	{
		init();
	}
}
