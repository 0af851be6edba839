/*
 * Paints a rounded panel: when the view is not transparent it fills its bounds with its background
 * color, then it outlines them with a two-pixel pen in the parent's background color.
 */
package apps.email;

import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;

class FetchView extends View 
{
    //
    // View
    //
        
    public void paint( Pen pen )
    {
        Rect bounds = getBounds();
        if ( !isTransparent() ) {
            pen.setColor( getBackgroundColor() );
            pen.fillRoundRect( bounds
                        , 3
                        , 3 );
        }
        // Shrinks the rectangle by one pixel on the right and bottom so the two-pixel outline
        // stays inside the view's bounds.
        bounds.right--;
        bounds.bottom--;
        pen.setColor( getParent().getBackgroundColor() );
        pen.setSize( 2, 2 );
        pen.drawRoundRect( bounds
                    , 3
                    , 3 );
    }
}
