/*
 * Box2D ray-cast callback that records the highest hit point on one chosen body, along with its
 * fixture. Returning 1 lets the ray continue past each hit; call reset before reusing an instance.
 */
package net.ellarix.snowball.systems.physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

public class SimpleRaycast implements RayCastCallback {
	public Boolean onGround = false;
	public Vector2 position = new Vector2();
	public Fixture fixture = null;
	
	private Body mBody = null;
	
	public SimpleRaycast(Body bodyToCheck)
	{
		mBody = bodyToCheck;
	}
	
	@Override
	public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction){
		if (fixture.getBody() == mBody){
			
			
			// Later hits replace the stored one only when strictly higher in y, so ties keep the
			// first hit.
			if (onGround){
				if (point.y > position.y){
					position.x = point.x;
					position.y = point.y;
					this.fixture = fixture;
				}
			} else {
				onGround = true;
				position.x = point.x;
				position.y = point.y;
				this.fixture = fixture;
			}
		}
		return 1;
	}
	
	public void reset(){
		onGround = false;
		position.x = 0f;
		position.y = 0f;
		this.fixture = null;
	}
}
