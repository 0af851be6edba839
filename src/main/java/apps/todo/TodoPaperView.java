package apps.todo;

import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.ScrollView;
import danger.ui.View;

/**
 * The sheet of paper the tasks are written on: holes punched down the left margin, scrolling
 * with the sheet, and its right corners, the top one filled while the sheet's top is in sight.
 */
public class TodoPaperView extends ScrollView
{
	static final int	kHoleSpacing = 20;

	public TodoPaperView()
	{
		// the paper is drawn under the children by paint
		setTransparent( true );
	}

	// The task rows have no controls in them: they are chosen as they are, with the wheel.
	public void addChild( View v )
	{
		super.addChild( v );
		if( v instanceof TodoView )
			v.setAcceptFocus( true );
	}

	public void paint( Pen p )
	{
		Todo		me = Todo.mMe;
		Bitmap		hole = me.kBitmap_PaperHole;
		Bitmap		top = ( getOriginY() == 0 ) ? me.kBitmap_FilledCornerTopRight : me.kBitmap_CornerTopRight;
		Bitmap		bottom = me.kBitmap_CornerBottomRight;
		int			x = ( TodoWindow.kTodoLeftMargin - hole.getWidth() ) / 2;

		clear( p );
		for( int y = kHoleSpacing / 2 - getOriginY() % kHoleSpacing; y < getHeight(); y += kHoleSpacing )
			p.drawBitmap( x, y - hole.getHeight() / 2, hole );
		p.drawBitmap( getWidth() - top.getWidth(), 0, top );
		p.drawBitmap( getWidth() - bottom.getWidth(), getHeight() - bottom.getHeight(), bottom );
		super.paint( p );
	}
}
