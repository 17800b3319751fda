/*
 * Name-and-score pair with no setters. The no-argument constructor leaves name null and score
 * zero.
 */
package velreRia;

public final class ScoreEntry
{
  private String name;
  private int score;

  public ScoreEntry(String name, int score)
  {
    this.name = name;
    this.score = score;
  }

  public ScoreEntry()
  {
  }

  public final String getName()
  {
    return name;
  }

  public final int getScore()
  {
    return score;
  }
}
