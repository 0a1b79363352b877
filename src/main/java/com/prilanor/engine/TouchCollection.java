/*
 * Snapshot of up to two touch pointers: touched flags, positions, movement deltas and a pointer
 * count. The constructor allocates both vector pairs, which copyToState and the accessors rely on.
 * Position and DeltaPos return the stored vectors themselves, and null for ids outside 0 and 1.
 */
package com.prilanor.engine;

public class TouchCollection {
	public boolean[]  isTouched = { false, false};
	public int pointerCount=0;
	Vector2[] Pos,deltaPos;
	/**
	 * Copies field by field into state's existing vectors, so state must already hold allocated
	 * Pos and deltaPos arrays.
	 */
	public void copyToState(TouchCollection state)
	{
		state.isTouched[0] = this.isTouched[0];
		state.isTouched[1] = this.isTouched[1];
		state.pointerCount=this.pointerCount;
		state.Pos[0].X = this.Pos[0].X;
		state.Pos[0].Y = this.Pos[0].Y;
		state.Pos[1].X = this.Pos[1].X;
		state.Pos[1].Y = this.Pos[1].Y;
		state.deltaPos[0].X = this.deltaPos[0].X;
		state.deltaPos[0].Y = this.deltaPos[0].Y;
		state.deltaPos[1].X = this.deltaPos[1].X;
		state.deltaPos[1].Y = this.deltaPos[1].Y;
		
	}
	public TouchCollection(){
		Pos=new Vector2[2];
		Pos[0]=new Vector2();
		Pos[1]=new Vector2();
		this.deltaPos=new Vector2[2];
		deltaPos[0]=new Vector2();
		deltaPos[1]=new Vector2();
		
	}
	public boolean AnyTouch()
	{
		return(isTouched[0]||isTouched[1]);
	}
	public Vector2 Position(int id){
		if(id>-1&&id<2)
		{
			return Pos[id];
		}
		return null;
		
	}
	public Vector2 DeltaPos(int id){
		if(id>-1&&id<2)
		{
			return deltaPos[id];
		}
		return null;
		
	}

}
